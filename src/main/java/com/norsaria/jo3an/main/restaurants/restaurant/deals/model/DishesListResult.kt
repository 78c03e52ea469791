/*
 * Describes the shape of a dishes-list response: an optional payload, validation errors and a
 * message. The payload carries a list of dishes, a list of dish types and two string status
 * fields. Each dish bundles its own dish, branch and restaurant details with an optional cart
 * entry. The mutable fields checked and choose hold selection state that can change after
 * construction.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.deals.model

import com.norsaria.jo3an.api.base.ValidationError

/**
 * Every property is nullable, so a caller must handle a missing payload, missing errors or a
 * missing message.
 */
data class DishesListResult(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val dishes: List<Dishe>?,
        val dish_types: List<DishType>?,
        val more_available: String?,
        val result: String?
    ) {
        /**
         * checked is a var so it can be toggled in place; because this is a data class, toggling
         * it also changes equals and hashCode.
         */
        data class DishType(
            var checked: Boolean?,
            val type: String?
        )

        /**
         * is_open defaults to "1" and choose to false when they are not passed. Prices, costs,
         * discounts and nutrition values are Strings and need conversion before any arithmetic,
         * and the price_per_person bounds are typed Any?.
         */
        data class Dishe(
            val branch_description: String?,
            val branch_title: String?,
            val options: String?,
            val restaurant_title: String?,
            val is_open: String = "1",
            var choose: Boolean = false,
            val accept_bankcard: Int?,
            val address: String?,
            val air_conditioning: Int?,
            val available: String?,
            val branch_id: Int?,
            val branch_status: String?,
            val calories: String?,
            val carbs: String?,
            val city_id: Int?,
            val cost: String?,
            val covered_area_diameter: String?,
            val currency: String?,
            val delivery_fee: Int?,
            val delivery_service: Int?,
            val delivery_time: Int?,
            val discount: String?,
            val discount_deadline: String?,
            val discount_type: String?,
            val dish_category: String?,
            val dish_category_id: Int?,
            val dish_description: String?,
            val dish_id: Int?,
            val dish_image: String?,
            val dish_maximum_order: String?,
            val dish_minimum_order: String?,
            val dish_order: String?,
            val dish_status: String?,
            val dish_title: String?,
            val estimated_time_to_prepare: Int?,
            val fats: String?,
            val internet_service: Int?,
            val latitude: String?,
            val longitude: String?,
            val minimun_order: Int?,
            val municipality_id: Int?,
            val neighborhood_id: Int?,
            val out_of_municipality: Boolean?,
            val parent_category_id: Int?,
            val parent_category_title: String?,
            val price: String?,
            val price_per_person_high: Any?,
            val price_per_person_low: Any?,
            val prots: String?,
            val rating: String?,
            val rating_count: Int?,
            val reservation_service: Int?,
            val restaurant_id: Int?,
            val smoking_zone: Int?,
            val sort_order: Int?,
            val stock: String?,
            val cart_dish: CartDish?,
            val translated_dish_image: String?,
            val type: String?
        ) {
            // CartDish is a plain class, not a data class, so two instances are equal only if they
            // are the same object.
            class CartDish(var id: String?, var quantity: String?)
        }
    }
}
