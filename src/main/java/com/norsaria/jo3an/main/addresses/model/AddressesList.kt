/*
 * Holds a parsed address-list response: optional data, validation errors and a message. The data
 * part carries the address entries together with the more_available and result strings.
 */
package com.norsaria.jo3an.main.addresses.model

import com.norsaria.jo3an.api.base.ValidationError

data class AddressesList(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    /**
     * Every field here is nullable, so a response missing any part still parses and callers must
     * handle each being null.
     */
    data class Data(
        val addresses: List<Addresse>?,
        val more_available: String?,
        val result: String?
    ) {
        /**
         * Mixes read-only fields with var fields that can change after creation. isActive, default
         * and filled have defaults, but completed and more_details must always be passed in, and
         * more_details cannot be null.
         */
        data class Addresse(
            val address: String?,
            val email: String?,
            val id: String?,
            val latitude: String?,
            val longitude: String?,
            val name: String?,
            val phone_number: String?,
            val postal_code: String?,
            val title: String?,
            val type: String?,
            var isActive : Boolean=false,
            var address_description : String?,
            var default : Boolean = false,
            var country : String?,
            var city : String?,
            var municipality : String?,
            var neighborhood : String?,
            var filled : String? = "0",
            var building: String?,
            var floor: String?,
            var apartment: String?,
            var completed : Boolean,
            var more_details : String,
        )
    }
}
