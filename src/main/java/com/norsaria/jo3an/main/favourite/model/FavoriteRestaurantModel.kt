/*
 * Mirrors the meals model's shape, but its favourites list holds restaurant entries, and every
 * field stays nullable and mutable.
 */
package com.norsaria.jo3an.main.favourite.model

import com.norsaria.jo3an.main.restaurants.model.RestaurantList

data class FavoriteRestaurantModel (

    var data : Data?,
    var errors : Errors?,
    var message : String?

) {
    data class Errors (

        var global : String?

    )
    data class Data (

        var favorites : List<RestaurantList.Data.Restaurant>?,
        var more_available : String?,
        var result : String?

    )
}
