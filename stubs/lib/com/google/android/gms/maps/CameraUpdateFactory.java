// Stand-in for Google Maps CameraUpdateFactory (com.google.android.gms.maps): play-services-maps is not served.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on [latLng] (or keeps the centre when it is null) at [zoom]. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(
                latLng != null ? latLng : map.getCameraPosition().target, zoom));
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> newLatLngZoom(latLng, map.getCameraPosition().zoom).resolver.resolve(map));
    }

    /** Fits [bounds] into the map less [padding] pixels on each side; the map must be laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> map.fit(bounds, padding));
    }
}
