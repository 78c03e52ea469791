/*
 * Result with optional data, validation errors and message, where data may also carry a user.
 */
package com.norsaria.jo3an.main.settings.model

import com.norsaria.jo3an.account.activation.model.RegisterResult
import com.norsaria.jo3an.api.base.ValidationError

data class UpdateSettingsResult(
        val data: Data?,
        val errors: ValidationError?,
        val message: String?
) {
    data class Data(
            val result: String?,
            val user: RegisterResult.Data.User?
    )
}
