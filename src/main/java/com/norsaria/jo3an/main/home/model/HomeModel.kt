/*
 * Gson shape of the home reply: a success message with Data, or an Errors object whose global code
 * the home screen maps to logout or a toast. Data groups the five home sections, and each nested
 * class mirrors one JSON object, its snake_case field names matching the keys directly.
 */
package com.norsaria.jo3an.main.home.model

/**
 * The home screen reply. Every field is nullable, so readers must null-check each level.
 */
data class HomeModel(
    val data: Data?,
    val errors: Errors?,
    val message: String?
) {
    /**
     * Any section list may be absent; the home screen passes each one unchecked to its adapter.
     */
    data class Data(
        val slides: List<Slide>?,
        val dishes: Dishe?,
        val recent_orders: List<RecentOrder>?,
        val food_types: List<FoodType>?,
        val nearby_restaurants: List<NearbyRestaurant>?
    ) {
        data class Slide(
            val image: String?,
            val related_type: String?,
            val branch_id: String?,
            val dish_id: String?,
            val related_obj: RelatedObj?
        ) {
            /**
             * Only coupon_code is read from the related object; Gson drops any other keys it
             * carries.
             */
            data class RelatedObj(
                val coupon_code: String?
            )
        }

        /**
         * The special-offers section: its dish cards are in dishes.
         */
        data class Dishe(
            val dishes: List<OfferDish>?
        ) {
            /**
             * Numbers arrive as strings except delivery_fee, which is an Int here but a String in
             * NearbyRestaurant and RecentOrder, so code reading both must convert.
             */
            data class OfferDish(
                val dish_id: String?,
                val branch_id: String?,
                val restaurant_title: String?,
                val dish_title: String?,
                val dish_image: String?,
                val restaurant_logo: String?,
                val currency: String?,
                val open: String?,
                val cost: String?,
                val price: String?,
                val discount: String?,
                val discount_type: String?,
                val available: String?,
                val delivery_fee: Int?,
                val delivery_time: String?,
                val minimun_order: String?
            )
        }

        /**
         * The recent-orders card; its restaurant is what HomeFragment serializes to JSON for the
         * review screen.
         */
        data class RecentOrder(
            val id: String?,
            val code: String?,
            val cost: String?,
            val price: String?,
            val created_at: String?,
            val created_date: String?,
            val due_date: String?,
            val time_to_prepare: String?,
            val payment_method: String?,
            val order_type: String?,
            val delivery_fee: String?,
            val customer_notes: String?,
            val restaurant_notes: String?,
            val rating: String?,
            val rating_count: String?,
            val orderable: Boolean?,
            val address: Address?,
            val restaurant: Restaurant?,
            val dishes: List<Dishe>?
        ) {
            data class Address(
                val address: String?,
                val address_description: String?
            )

            /**
             * The three rating fields are strings, and categories may hold null entries.
             */
            data class Restaurant(
                val id: String?,
                val title: String?,
                val logo: String?,
                val food_rating: String?,
                val service_rating: String?,
                val speed_rating: String?,
                val categories: List<Category?>?
            ) {
                data class Category(
                    val title: String?
                )
            }

            /**
             * quantity is an Int here, while the orders reply sends it as a String.
             */
            data class Dishe(
                val quantity: Int?,
                val dish: Dish?
            ) {
                data class Dish(
                    val id: String?,
                    val title: String?,
                    val description: String?,
                    val narrative: String?,
                    val options: List<Option?>?
                ) {
                    /**
                     * status is a nullable Boolean, so an option can be true, false or missing.
                     */
                    data class Option(
                        val text: String?,
                        val status: Boolean?
                    )
                }
            }
        }

        data class FoodType(
            val id: String?,
            val image: String?,
            val title: String?,
            val branches_count: String?
        )

        /**
         * is_new is the only Boolean; open, rating and delivery_fee are strings.
         */
        data class NearbyRestaurant(
            val id: String?,
            val title: String?,
            val logo: String?,
            val minimun_order: String?,
            val delivery_time: String?,
            val rating: String?,
            val is_new: Boolean?,
            val open: String?,
            val delivery_fee: String?
        )
    }

    /**
     * global is a single code such as token_expired or validation_error, which HomeFragment
     * compares by exact string.
     */
    data class Errors(
        val global: String?
    )
}
