/*
 * Data classes describing a restaurant listing response as a nested tree: the top level wraps a
 * Data block, whose banner, restaurant lists and categories hang below it. Nearly every property
 * is nullable, so each level may be absent and callers must null-check before reading. Numeric,
 * time and flag values are mostly held as Strings, so any arithmetic or comparison needs parsing
 * first. The banner reuses HomeModel.Data.Slide.RelatedObj, tying this model to that type.
 */
package com.norsaria.jo3an.main.restaurants.model

import com.norsaria.jo3an.api.base.ValidationError
import com.norsaria.jo3an.main.home.model.HomeModel

/**
 * All three properties are nullable, so the type does not force data or errors to be present.
 */
data class RestaurantList(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    /**
     * The three restaurant lists share one Restaurant type, and all lists are MutableList, so
     * whoever holds an instance can change it in place. more_available and result are Strings, not
     * Booleans.
     */
    data class Data(
        val more_available: String?,
        val banner: Banner?,
        val restaurants: MutableList<Restaurant>?,
        val sponsored_restaurants: MutableList<Restaurant>?,
        val has_offers_restaurants: MutableList<Restaurant>?,
        val categories_data: MutableList<Categories>?,
        val result: String?
    ) {
        /**
         * out_of_municipality is the only Boolean here. Every other field, ids included, is a
         * String.
         */
        data class Banner(
            val body: String?,
            val branch_id: String?,
            val city_name: String?,
            val created_at: String?,
            val description: String?,
            val dish_id: String?,
            val id: String?,
            val image: String?,
            val municipality_name: String?,
            val neighborhood_name: String?,
            val out_of_municipality: Boolean?,
            val related_obj: HomeModel.Data.Slide.RelatedObj?,
            val related_type: String?,
            val title: String?
        )

        /**
         * online is the only non-nullable property, so code building a Restaurant must supply it.
         * favorite, id, latitude, longitude and area_delivery are var, and since data class equals
         * and hashCode cover them, reassigning one changes those results for an instance already
         * stored in a hash-based collection.
         */
        data class Restaurant(
            val accept_bankcard: String?,
            val address: String?,
            val air_conditioning: String?,
            val categories: MutableList<Category>?,
            val city: String?,
            val country: String?,
            val cover_image: String?,
            val covered_area_diameter: String?,
            val currency: String?,
            val delivery_fee: String?,
            val offers_amount :String?,
            val delivery_service: String?,
            val is_new: Boolean?,
            val delivery_time: String?,
            val distance: String?,
            var favorite: String?,
            val fri_closing_time: String?,
            val fri_opening_time: String?,
            var id: String?,
            val internet_service: String?,
            var latitude: String?,
            val logo: String?,
            val big_logo: String?,
            var longitude: String?,
            val minimun_order: String?,
            val mon_closing_time: String?,
            val mon_opening_time: String?,
            val open: String?,
            val price_per_person_high: String?,
            val price_per_person_low: String?,
            val rating: String?,
            val rating_count: String?,
            val reservation_service: String?,
            val sat_closing_time: String?,
            val sat_opening_time: String?,
            val smoking_zone: String?,
            val sun_closing_time: String?,
            val sun_opening_time: String?,
            val thu_closing_time: String?,
            val thu_opening_time: String?,
            val title: String?,
            val speed_rating: String?,
            val service_rating: String?,
            val food_rating: String?,
            val tue_closing_time: String?,
            val tue_opening_time: String?,
            val total_reviews: String?,
            val wed_closing_time: String?,
            val wed_opening_time: String?,
            val description: String?,
            val short_description: String?,
            var area_delivery: Boolean?,
            val online: String,
            val area: String?,
            val restaurant_category_id: String?,
            val link: String?,
            val review: String?,
            val is_open_now: String?,
            val is_push_deliver: String?,
            val tags: String?,
            val delivery_time_after_accepted: String?,
            val busy: String?,
            val is_opened: String?,
            val branch_category: String?,
            val theme: String?,
            val estimated_delivery_time: String?
        ) {
            // Holds only id and title, both nullable.
            data class Category(
                val id: String?,
                val title: String?
            )
        }
    }
}
