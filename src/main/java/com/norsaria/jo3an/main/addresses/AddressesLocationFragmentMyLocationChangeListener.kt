/*
 * Records each device location fix on the owner and centres the camera on the first fix only.
 * While editing, the saved model coordinates are the target, with a null coordinate read as 0.0.
 * If either the latitude or the longitude is exactly 0.0, the device position is used instead, as
 * it always is when not editing. The camera then animates there at zoom 19.
 */
package com.norsaria.jo3an.main.addresses

import android.location.Location
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

class AddressesLocationFragmentMyLocationChangeListener(val owner :AddressesLocationMapReadyCallback, val map: GoogleMap?): GoogleMap.OnMyLocationChangeListener {
    override fun onMyLocationChange(myLocation: Location) {
        // The position is stored on every fix, including the first, before the centring step.
        owner.owner.myLocationLatLng = LatLng(myLocation.latitude, myLocation.longitude)
            if (owner.owner.firstCurrentLocation) {
                // The flag is cleared at once, so later fixes never move the camera.
                owner.owner.firstCurrentLocation = false
                owner.owner.centerLocation = if (owner.owner.edit) {
                    LatLng(
                        owner.owner.model.latitude?.toDouble() ?: 0.0,
                        owner.owner.model.longitude?.toDouble() ?: 0.0
                    )
                } else
                    LatLng(
                        0.0,
                        0.0
                    )
                // No usable saved position: fall back to the device location
                if (owner.owner.centerLocation?.latitude == 0.0 || owner.owner.centerLocation?.longitude == 0.0) {
                    // For example, a saved latitude "31.9" with a null longitude gives (31.9,
                    // 0.0), so the device position is used here.
                    owner.owner.centerLocation =
                        LatLng(myLocation.latitude, myLocation.longitude)
                }
                map?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        owner.owner.centerLocation,
                        19F
                    )
                )
            }
    }
}
