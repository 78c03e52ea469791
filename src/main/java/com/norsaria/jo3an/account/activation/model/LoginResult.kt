/*
 * Holds a login response: optional data, errors and message, with the user reusing
 * RegisterResult's nested User type.
 */
package com.norsaria.jo3an.account.activation.model

import com.norsaria.jo3an.api.base.ValidationError

data class LoginResult(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
)
{
    data class Data(
        val result: String?,
        val registration_type: String?,
        val user: RegisterResult.Data.User?
    )
}
