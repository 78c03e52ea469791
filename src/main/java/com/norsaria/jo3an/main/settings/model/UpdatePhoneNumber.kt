/*
 * Holds a single nullable string, the new phone number.
 */
package com.norsaria.jo3an.main.settings.model

class UpdatePhoneNumber(
    val new_phone_number: String?
)
