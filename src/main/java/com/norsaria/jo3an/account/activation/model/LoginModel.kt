/*
 * Holds a phone number and a hash code, both mutable and non-null.
 */
package com.norsaria.jo3an.account.activation.model

data class LoginModel(
    var phone_number: String,
    var hash_code: String
)
