/*
 * Result with optional data, validation errors and message; any field may be null.
 */
package com.norsaria.jo3an.main.settings.model

import com.norsaria.jo3an.api.base.ValidationError

data class UpdatePhoneNumberResult(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val result: String?
    )
}
