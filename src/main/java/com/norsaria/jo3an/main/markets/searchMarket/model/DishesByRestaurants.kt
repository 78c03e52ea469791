/*
 * Describes a response that pairs an optional payload with optional errors and a message. The
 * payload holds category entries, a more-available marker, a result string and a list of
 * restaurants, and each restaurant nests its own categories, kitchen categories and dishes. Every
 * type is a data class with only read-only nullable properties, so these classes hold values and
 * run no logic. Equality, hashing and copy come from the data-class contract over all constructor
 * properties. Callers must null-check each level before walking down from Data to Restaurant to
 * Dishe.
 */
package com.norsaria.jo3an.main.markets.searchMarket.model

import com.norsaria.jo3an.api.base.ValidationError

/**
 * Nothing here requires that data or errors be set, so any mix of present and absent values is
 * possible.
 */
data class DishesByRestaurants(
    val `data`: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    /**
     * more_available and result are strings, not Boolean, so checks on them must compare text.
     * restaurants holds non-null elements, while categories_data may also contain null entries, so
     * only categories_data needs a per-item null check.
     */
    data class Data(
        val categories_data: List<CategoriesData?>?,
        val more_available: String?,
        val restaurants: List<Restaurant>?,
        val result: String?
    ) {
        data class CategoriesData(
            val id: Int?,
            val image: String?,
            val title: String?
        )

        /**
         * Most numeric and yes/no values are String, while area_delivery, before_closing_time,
         * out_of_municipality and passed_opening_time are Boolean. Parse the strings before doing
         * arithmetic or ordering, because as text "10" sorts before "9". Equality covers every
         * property, including time_now, so two restaurants that differ only in time_now are not
         * equal.
         */
        data class Restaurant(
            val accept_bankcard: String?,
            val address: String?,
            val air_conditioning: String?,
            val area_delivery: Boolean?,
            val before_closing_time: Boolean?,
            val big_logo: String?,
            val categories: List<Category?>?,
            val city: String?,
            val city_id: String?,
            val closing_time: String?,
            val country: String?,
            val cover_image: String?,
            val covered_area_diameter: String?,
            val currency: String?,
            val delivery_fee: String?,
            val delivery_service: String?,
            val delivery_time: String?,
            val description: String?,
            val dishes: List<Dishe?>?,
            val distance: String?,
            val favorite: String?,
            val fri_closing_time: String?,
            val fri_opening_time: String?,
            val id: String?,
            val internet_service: String?,
            val kitchen_categories: List<KitchenCategory?>?,
            val latitude: String?,
            val logo: String?,
            val longitude: String?,
            val maximum_order_capacity: String?,
            val minimun_order: String?,
            val mon_closing_time: String?,
            val mon_opening_time: String?,
            val online: String?,
            val open: String?,
            val opening_time: String?,
            val out_of_municipality: Boolean?,
            val passed_opening_time: Boolean?,
            val phone_number: String?,
            val price_per_person_high: String?,
            val price_per_person_low: String?,
            val rating: String?,
            val rating_count: String?,
            val reservation_service: String?,
            val sat_closing_time: String?,
            val sat_opening_time: String?,
            val short_description: String?,
            val slug: String?,
            val smoking_zone: String?,
            val sun_closing_time: String?,
            val sun_opening_time: String?,
            val thu_closing_time: String?,
            val thu_opening_time: String?,
            val time_now: String?,
            val title: String?,
            val tue_closing_time: String?,
            val tue_opening_time: String?,
            val wed_closing_time: String?,
            val wed_opening_time: String?
        ) {

            data class Category(
                val id: String?,
                val title: String?
            )

            // Price, cost and discount are strings, and nothing here applies discount or
            // discount_type to the price.
            data class Dishe(
                val cost: String?,
                val description: String?,
                val discount: String?,
                val discount_deadline: String?,
                val discount_type: String?,
                val estimated_time_to_prepare: String?,
                val id: String?,
                val image: String?,
                val price: String?,
                val rating: String?,
                val rating_count: String?,
                val short_description: String?,
                val title: String?,
                val type: String?
            )

            // This has the same shape as Category but is a distinct type, so a Category and a
            // KitchenCategory with the same id and title are never equal.
            data class KitchenCategory(
                val id: String?,
                val title: String?
            )
        }
    }
}
