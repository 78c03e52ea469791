// Stand-in for Google Maps model types (com.google.android.gms.maps.model): play-services-maps is not served.
package com.google.android.gms.maps.model

import kotlin.math.max
import kotlin.math.min

/**
 * Latitude is not clamped and longitude is not wrapped here, unlike Google Maps' LatLng, which
 * does both.
 */
data class LatLng(val latitude: Double, val longitude: Double)

/** The box from [southwest] to [northeast]; longitudes do not wrap. */
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    fun contains(point: LatLng) =
        point.latitude in southwest.latitude..northeast.latitude &&
                point.longitude in southwest.longitude..northeast.longitude

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        fun include(point: LatLng): Builder = apply {
            south = min(south, point.latitude)
            north = max(north, point.latitude)
            west = min(west, point.longitude)
            east = max(east, point.longitude)
        }

        fun build(): LatLngBounds {
            check(south <= north) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
