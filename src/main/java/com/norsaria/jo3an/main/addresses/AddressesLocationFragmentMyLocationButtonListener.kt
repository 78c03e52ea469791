/*
 * Handles taps on the map's my-location button by animating the camera to the owner's stored
 * myLocationLatLng at zoom 19.
 */
package com.norsaria.jo3an.main.addresses

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

class AddressesLocationFragmentMyLocationButtonListener(val owner :AddressesLocationMapReadyCallback,val map: GoogleMap?): GoogleMap.OnMyLocationButtonClickListener {
    override fun onMyLocationButtonClick(): Boolean {
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    owner.owner.myLocationLatLng,
                    19F
                )
            )
        // Returning true consumes the click, so the map skips its own default camera move.
        return true
    }
}
