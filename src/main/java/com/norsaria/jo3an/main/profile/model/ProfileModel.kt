/*
 * Holds optional, mutable profile fields, including a new password and its confirmation, all
 * defaulting to null.
 */
package com.norsaria.jo3an.main.profile.model

class ProfileModel(
    var name: String? = null,
    var email: String? = null,
    var new_password: String? = null,
    var new_password_confirmation: String? = null,
    var registration_type: String? = null,
    var phone_number: String? = null

) {
}
