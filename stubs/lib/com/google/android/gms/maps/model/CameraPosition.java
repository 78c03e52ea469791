// Stand-in for Google Maps CameraPosition (com.google.android.gms.maps.model): play-services-maps is not served.
package com.google.android.gms.maps.model;

/** Where the camera looks: the centre [target] and the zoom level. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
