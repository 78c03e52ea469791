/*
 * Holds a resend-code response: a nullable payload, validation errors and message; the payload
 * carries a code, result text and one cart item's id and quantity.
 */
package com.norsaria.jo3an.account.activation.model

import com.norsaria.jo3an.api.base.ValidationError

data class ResendCodeResult(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val code: Int?,
        val result: String?,
        val cart_dish: CartDish
    ) {
        class CartDish(
            val id: String?,
            val quantity: String?
        )
    }
}
