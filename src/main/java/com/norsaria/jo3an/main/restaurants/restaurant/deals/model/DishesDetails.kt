package com.norsaria.jo3an.main.restaurants.restaurant.deals.model

import com.norsaria.jo3an.api.base.ValidationError

/**
 * One dish with its options and side dishes (dishes/show, v2/cart/get_item).
 */
data class DishesDetails(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val dish: DealsList.Data.Dishe?
    )
}
