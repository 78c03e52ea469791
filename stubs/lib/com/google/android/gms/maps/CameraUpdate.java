// Stand-in for Google Maps CameraUpdate (com.google.android.gms.maps): play-services-maps is not served.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, worked out against the map it is applied to. */
public final class CameraUpdate {
    interface Resolver {
        CameraPosition resolve(GoogleMap map);
    }

    final Resolver resolver;

    CameraUpdate(Resolver resolver) {
        this.resolver = resolver;
    }
}
