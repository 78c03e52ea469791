/*
 * A nullable envelope of data, errors and message; its Data takes its user type from
 * RegisterResult's nested User.
 */
package com.norsaria.jo3an.account.activation.model

import com.norsaria.jo3an.api.base.ValidationError

data class LoginPasswordResult(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {

    data class Data(
        val result: String?,
        val user: RegisterResult.Data.User?
    )
}
