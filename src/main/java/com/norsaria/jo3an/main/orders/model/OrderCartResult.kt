/*
 * Carries a dish id, its option and side-dish ids, quantity and branch; defaults give quantity 1
 * and delivery type DELIVERY.
 */
package com.norsaria.jo3an.main.orders.model

data class OrderCartResult (
    var dish_id: String? = "",
    var options: List<Int?> = mutableListOf(),
    var side_dishes: List<Int?> = mutableListOf(),
    var quantity: Int? = 1,
    var branch_id: String? = "",
    var delivery_type: String? = "DELIVERY"
        )
