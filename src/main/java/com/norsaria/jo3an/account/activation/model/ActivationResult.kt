/*
 * Describes a response envelope whose data, validation errors and message may each be null; Data
 * pairs a result string with an optional User whose properties are all mutable and nullable.
 */
package com.norsaria.jo3an.account.activation.model

import com.norsaria.jo3an.api.base.ValidationError
import com.norsaria.jo3an.main.addresses.model.AddressesList

data class ActivationResult(
    val data: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val result: String?,
        val user: User?
    ) {
        /**
         * Flags and counts are held as strings, not numbers or booleans; a User built with no
         * arguments still has notification_mode "DEFAULT", receive_notifications "1" and
         * has_address "0", and everything else null.
         */
        data class User(
            var city: String? = null,
            var country: String? = null,
            var email: String? = null,
            var id: String? = null,
            var image: String? = null,
            var name: String? = null,
            var online: String? = null,
            var notification_mode: String? = "DEFAULT",
            var receive_notifications: String? = "1",
            var phone_number: String? = null,
            var token: String? = null,
            var type: String? = null,
            var has_address: String? = "0",
            var address: AddressesList.Data.Addresse? = null,
            var count_of_purchased_orders : String? = null,
            var last_order_date : String? = null,
            var paid_status : String? = null,
            var paid_type : String? = null,
            var restaurant_available : String? = null,
            var sign_up_date : String? = null,
        )
    }
}
