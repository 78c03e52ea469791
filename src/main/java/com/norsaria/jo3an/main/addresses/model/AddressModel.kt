package com.norsaria.jo3an.main.addresses.model

/**
 * The body of the address create and update requests. The constructor order is the one
 * MyAddressesFragment passes positionally; with no arguments every field is null.
 */
data class AddressModel(
    var name: String? = null,
    var title: String? = null,
    var address: String? = null,
    var postal_code: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var phone_number: String? = null,
    var email: String? = null,
    var type: String? = null,
    var address_id: String? = null,
    var address_description: String? = null,
    var default: Boolean? = null,
    var country: String? = null,
    var city: String? = null,
    var municipality: String? = null,
    var neighborhood: String? = null,
    var building: String? = null,
    var floor: String? = null,
    var apartment: String? = null,
    var completed: Boolean? = null,
    var more_details: String? = null
)
