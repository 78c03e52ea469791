// Stand-in for Google Maps BitmapDescriptor (com.google.android.gms.maps.model): play-services-maps is not served.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
