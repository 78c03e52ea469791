package com.norsaria.jo3an.main.addresses

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/**
 * Keeps the map on the fragment, shows the device location and installs the location, click and
 * camera listeners.
 */
class AddressesLocationMapReadyCallback(val owner: AddressesLocationFragment) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        owner.mMap = googleMap
        // Without the location permission the map is still usable, only the blue dot is missing.
        try {
            googleMap.isMyLocationEnabled = true
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        googleMap.setOnMyLocationChangeListener(AddressesLocationFragmentMyLocationChangeListener(this, googleMap))
        googleMap.setOnMyLocationButtonClickListener(AddressesLocationFragmentMyLocationButtonListener(this, googleMap))
        googleMap.setOnMapClickListener(AddressesLocationFragmentMapClickListener(this))
        googleMap.setOnCameraIdleListener(AddressesLocationCameraIdleListener(this, googleMap))
    }
}
