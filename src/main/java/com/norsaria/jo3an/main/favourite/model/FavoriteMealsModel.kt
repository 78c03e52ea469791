/*
 * Holds favourite dishes (reusing the deals dish type) with more_available and result strings,
 * plus a global error string and a message; every field is nullable.
 */
package com.norsaria.jo3an.main.favourite.model

import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList

data class FavoriteMealsModel (

    var data : Data?,
    var errors : Errors?,
    var message : String?

) {
    data class Errors (

        var global : String?

    )
    data class Data (

        var favorites : List<DealsList.Data.Dishe>?,
        var more_available : String?,
        var result : String?

    )
}
