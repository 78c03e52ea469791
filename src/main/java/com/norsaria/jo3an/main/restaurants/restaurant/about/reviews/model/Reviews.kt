/*
 * Models a reviews response: optional data, errors and message, where data holds a result string,
 * a more_available string and the review list. Every field is nullable, so callers must handle any
 * value being missing.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.model

data class Reviews(
    val data: Data?,
    val errors: Errors?,
    val message: String?
)  {
    data class Data(
        val result: String?,
        var more_available: String?,
        val reviews: List<Review>?
    ) {
        data class Review(
            val comment: String?,
            val food_rating: Int?,
            val id: Int?,
            val images: List<Image>?,
            val rating: Int?,
            val review_by: String?,
            val review_by_hidden: String?,
            val service_rating: Int?,
            val created_at: String?,
            val speed_rating: Int?
        )  {
            data class Image(
                val id: Int?,
                val image: String?
            )
        }
    }

    data class Errors(
        var global: String?
    )
}
