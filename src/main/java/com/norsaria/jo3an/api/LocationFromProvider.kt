/*
 * Carries a driver id and coordinates as strings, parsed from each driver_moved event.
 */
package com.norsaria.jo3an.api

data class LocationFromProvider(
    val driver_id:String?,
    val lat: String?,
    val long: String?
)
