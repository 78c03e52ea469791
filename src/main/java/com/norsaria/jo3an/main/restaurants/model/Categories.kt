/*
 * Nullable id, image and title describing one category entry.
 */
package com.norsaria.jo3an.main.restaurants.model

data class Categories(
    val id: Int?,
    val image: String?,
    val title: String?
)
