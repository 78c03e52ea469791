/*
 * Gson shapes for one dish with its restaurant, options and side-dish groups; DealsList and Data
 * declare no fields and only enclose Dishe.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.deals.model

/**
 * A dish as the detail, cart-item and favourites answers send it.
 */
class DealsList {
    class Data {
        /**
         * is_favorite is a var, so the favourite state can be changed on the parsed object.
         */
        data class Dishe(
            val id: String?,
            val title: String?,
            val description: String?,
            val image: String?,
            val price: String?,
            val cost: String?,
            val discount: String?,
            val dish_maximum_order: String?,
            val quantity: String?,
            var is_favorite: String?,
            val is_open: String?,
            val restaurant: Restaurant?,
            val options: List<Option>?,
            val side_dishes: List<SideDishe>?
        ) {
            data class Restaurant(
                val id: String?,
                val title: String?,
                val currency: String?
            )

            /**
             * is_included is a non-null Boolean; when Gson builds the object without a
             * constructor, a missing key leaves it false.
             */
            data class Option(
                val id: String?,
                val text: String?,
                var is_included: Boolean
            )

            /**
             * values is a var list and each Value has a var status, so selections can be recorded
             * on the parsed dish itself.
             */
            data class SideDishe(
                val title: String?,
                val type: String?,
                val select_type: String?,
                var values: List<Value>?
            ) {
                data class Value(
                    val id: String?,
                    val title: String?,
                    val price: String?,
                    var status: Boolean
                )
            }
        }
    }
}
