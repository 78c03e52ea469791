/*
 * Response model for a navigation request: optional cart and offers counts with a cart total, plus
 * errors and message.
 */
package com.norsaria.jo3an.main.home.model

data class Nav(
    val data: Data?,
    val errors: Errors?,
    val message: String?
) {
    data class Data(
        val cart_items_count: Int?,
        val offers_count: Int?,
        val cart_total: String
    )

    data class Errors(
        val global: String?
    )

}
