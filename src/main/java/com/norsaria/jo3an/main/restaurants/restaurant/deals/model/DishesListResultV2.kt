package com.norsaria.jo3an.main.restaurants.restaurant.deals.model

import com.norsaria.jo3an.api.base.ValidationError

/**
 * The dishes of one branch grouped by type (dishes/v2), or one page of market products with their
 * category levels (dishes/grecory_products).
 */
data class DishesListResultV2(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val dishes: List<DishAll>?,
        val dish_types: List<DishType>?,
        val dish_parents_types: List<DishParentsTypes>?,
        val more_available: String?,
        val result: String?
    ) {
        data class DishType(
            var checked: Boolean?,
            val id: String?,
            val type: String?
        )

        data class DishParentsTypes(
            var checked: Boolean?,
            val id: Int?,
            val index: Int?,
            val type: String?
        )

        data class DishAll(
            val type: String?,
            val dishes: List<DishesListResult.Data.Dishe>?
        )
    }
}
