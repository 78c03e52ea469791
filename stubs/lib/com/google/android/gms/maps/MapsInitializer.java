// Stand-in for Google Maps MapsInitializer (com.google.android.gms.maps): play-services-maps is not served.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    /** The stand-in map needs no set-up: always succeeds. */
    public static synchronized int initialize(Context context) {
        return SUCCESS;
    }
}
