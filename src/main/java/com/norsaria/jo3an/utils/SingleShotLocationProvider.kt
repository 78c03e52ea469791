/*
 * Requests one location fix and passes its latitude and longitude to the callback. The provider is
 * chosen once per call, before the request. The listener is registered on the main looper, so the
 * callback runs on the main thread.
 */
package com.norsaria.jo3an.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * Asks LocationManager for one location fix, from the network provider when it is on, else from
 * GPS. The caller must hold the location permission.
 */
object SingleShotLocationProvider {

    interface MyLocationCallback {
        fun onNewLocationAvailable(location: GPSCoordinates)
    }

    data class GPSCoordinates(val latitude: Double, val longitude: Double)

    @SuppressLint("MissingPermission")
    fun requestSingleUpdate(context: Context, callback: MyLocationCallback) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        /**
         * Only the network provider's state is checked; when it is off, GPS is requested even if
         * GPS is off too.
         */
        val provider = if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            LocationManager.NETWORK_PROVIDER
        else
            LocationManager.GPS_PROVIDER
        /**
         * requestSingleUpdate delivers at most one location and then drops the listener, so each
         * call gives at most one callback.
         */
        locationManager.requestSingleUpdate(provider, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                callback.onNewLocationAvailable(GPSCoordinates(location.latitude, location.longitude))
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }, Looper.getMainLooper())
    }
}
