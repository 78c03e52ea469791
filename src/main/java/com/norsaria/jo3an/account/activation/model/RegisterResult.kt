/*
 * Holds a registration response whose data carries a result string and a user. Every property is
 * nullable, so any value may be absent. LoginResult reuses the nested User type.
 */
package com.norsaria.jo3an.account.activation.model

import com.norsaria.jo3an.api.base.ValidationError
import com.norsaria.jo3an.main.addresses.model.AddressesList

data class RegisterResult(
    val `data`: Data?,
    val errors: ValidationError?,
    val message: String?
) {
    data class Data(
        val result: String?,
        val user: User?
    ) {
        /**
         * Every User property is mutable and defaults to null except notification_mode,
         * receive_notifications and has_address, whose string defaults apply when no value is
         * passed. Flags are stored as strings, and address and default_address share one type.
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
            var count_of_purchased_orders: String? = null,
            var last_order_date: String? = null,
            var paid_status: String? = null,
            var paid_type: String? = null,
            var restaurant_available: String? = null,
            var sign_up_date: String? = null,
            var default_address: AddressesList.Data.Addresse? = null
        )
    }
}
