/*
 * Holds a basket response as nested immutable-style data classes: a top-level wrapper with a data
 * payload, errors and a message, where the payload groups the cart, coupon, restaurant, totals and
 * suggested side dishes. Every property is nullable, so readers must handle null at each level.
 */
package com.norsaria.jo3an.main.basket.model

data class BasketOrderModel(
    val data: Data?,
    val errors: Errors?,
    val message: String?
) {
    /**
     * Money values such as discount, subtotal and total are Strings, so they must be parsed before
     * any arithmetic.
     */
    data class Data(
        val cart: Cart?,
        val coupon: Coupon?,
        val discount: String?,
        val restaurant: Restaurant?,
        val result: String?,
        val subtotal: String?,
        val special_flag_text: String?,
        val total: String?,
        val suggested_side_dishes: List<suggested_side>?
        
        
    ) {
        data class suggested_side(
            
            val side_dish_id: String?,
            val title: String?,
            val image: String?,
            val price:String?,
            val discount:String?,
            val cost:String?
            
            
        )
        
        /**
         * delivery_type is a var, so it can be changed in place; because this is a data class,
         * doing so also changes its equals and hashCode.
         */
        data class Cart(
            var delivery_type: String?,
            val special_flag: Int?,
            val dishes: List<Dishe>?
        ) {
            /**
             * quantity is a var and can be edited in place, while the order limits are Strings
             * that must be parsed before comparing them with it.
             */
            data class Dishe(
                val cart_dish_id: String?,
                val item_total: String?,
                val narrative: String?,
                var quantity: Int?,
                val dish_maximum_order:String?,
                val dish_minimum_order:String?,
                val available: Boolean?,
                val title: String?
            )
        }

        data class Coupon(
            val coupon_id: String?,
            val title: String?,
            val code:String?
        )

        data class Restaurant(
            val delivery_time: String?,
            val min_order: String?,
            val restaurant_id: String?,
            val title: String?,
            val logo:String?,
            val free_delivery_limit:String?,
            val open:Boolean?,
            val types: List<Type>?,
            val delivers_to_location:Boolean?,
            val is_a_supporting_bank_card: Boolean?
        ) {
            data class Type(
                val fee: String?,
                val key: String?,
                val selectable: Boolean?
            )
        }
    }

    /**
     * Carries one global error text, separate from the top-level message.
     */
    data class Errors(
        val global: String?
    )
}
