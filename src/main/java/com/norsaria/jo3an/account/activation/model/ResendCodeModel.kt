/*
 * Carries phone numbers and a confirmation type that defaults to account_verification.
 */
package com.norsaria.jo3an.account.activation.model

data class ResendCodeModel(
    val phone_number : String?,
    val new_phone_number : String?,
    val confirmation_type : String? = "account_verification"
)
