/*
 * Response wrapper: nested data with a category list and a result string, plus errors and a
 * message.
 */
package com.norsaria.jo3an.main.restaurants.model

import com.norsaria.jo3an.api.base.ValidationError

data class DishesCategories(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val categories: List<Categories>?,
        val result: String?
    )
}
