/*
 * Carries options, side dishes and quantity for a cart dish id; quantity defaults to 1.
 */
package com.norsaria.jo3an.main.orders.model

class UpdateItem (
    var cart_dish_id: String? = "",
    var options: List<Int?> = mutableListOf(),
    var side_dishes: List<Int?> = mutableListOf(),
    var quantity: Int? = 1
        )
