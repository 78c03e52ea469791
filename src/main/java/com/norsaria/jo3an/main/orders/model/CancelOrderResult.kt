/*
 * Holds the outcome of cancelling an order: optional data that reuses the order-list Order type, a
 * global error and a message.
 */
package com.norsaria.jo3an.main.orders.model

data class CancelOrderResult(
    val `data`: Data?,
    val errors: Errors?,
    val message: String?
) {
    data class Data(
        val `order`: OrderListResult.Data.Order?,
        val result: String?,
        val status: String?
    )

    data class Errors(
        val global: String?
    )
}
