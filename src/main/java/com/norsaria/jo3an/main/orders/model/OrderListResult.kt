/*
 * Gson shape of the paged orders reply: Data holds the orders and a more_available flag, and
 * Errors the global code. Next to the fields shared with the home RecentOrder, each Order adds
 * discount, discount_method_amount, status and branch, and lacks created_date.
 */
package com.norsaria.jo3an.main.orders.model

/**
 * The orders list reply. Field names are the JSON keys, and they match HomeModel's RecentOrder so
 * that an order can be converted through Gson.
 */
data class OrderListResult(
    val `data`: Data?,
    val errors: Errors?,
    val message: String?
) {
    /**
     * Both the list and each entry may be null; more_available is a string, not a Boolean.
     */
    data class Data(
        val orders: List<Order?>?,
        val more_available: String?
    ) {
        data class Order(
            val id: String?,
            val code: String?,
            val created_at: String?,
            val due_date: String?,
            val time_to_prepare: String?,
            val payment_method: String?,
            val order_type: String?,
            val delivery_fee: String?,
            val cost: String?,
            val price: String?,
            val discount: String?,
            val discount_method_amount: String?,
            val status: String?,
            val rating: String?,
            val rating_count: String?,
            val orderable: Boolean?,
            val restaurant_notes: String?,
            val customer_notes: String?,
            val address: Address?,
            val restaurant: Restaurant?,
            val branch: Branch?,
            val dishes: MutableList<Dishe?>?
        ) {
            data class Address(
                val address: String?,
                val address_description: String?
            )

            /**
             * Unlike the home copy, no rating fields are kept here.
             */
            data class Restaurant(
                val id: String?,
                val logo: String?,
                val title: String?,
                val categories: List<Category?>?
            ) {
                data class Category(
                    val title: String?
                )
            }

            data class Branch(
                val branch_id: String?
            )

            /**
             * quantity is a String here and an Int in HomeModel's RecentOrder dish.
             */
            data class Dishe(
                val quantity: String?,
                val dish: Dish?
            ) {
                data class Dish(
                    val id: String?,
                    val title: String?,
                    val description: String?,
                    val narrative: String?,
                    val options: List<Option>?
                ) {
                    /**
                     * Gson binds by name, so declaring status before text, unlike HomeModel's
                     * Option, has no effect.
                     */
                    data class Option(
                        val status: Boolean?,
                        val text: String?
                    )
                }
            }
        }
    }

    data class Errors(
        val global: String?
    )
}
