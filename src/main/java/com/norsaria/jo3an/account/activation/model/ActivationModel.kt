package com.norsaria.jo3an.account.activation.model

/**
 * Body of auth/v2/verify_code. The code_N fields hold the digit of each box until confirm joins
 * them into code.
 */
data class ActivationModel(
    var phone_number: String? = null,
    var code: String? = null,
    var confirmation_type: String? = null,
    var new_phone_number: String? = null,
    var code_1: String? = null,
    var code_2: String? = null,
    var code_3: String? = null,
    var code_4: String? = null
)
