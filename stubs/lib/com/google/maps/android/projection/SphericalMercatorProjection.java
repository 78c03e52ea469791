// Stand-in for android-maps-utils SphericalMercatorProjection (com.google.maps.android.projection): served, but its clustering needs the stubbed GoogleMap.
package com.google.maps.android.projection;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;

/** Web Mercator: the world is a square [worldWidth] pixels wide, north at the top. */
public class SphericalMercatorProjection {
    private static final double MAX_LATITUDE = 85.05112878;
    private final double worldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        this.worldWidth = worldWidth;
    }

    public Point toPoint(LatLng latLng) {
        double x = (latLng.getLongitude() + 180) / 360 * worldWidth;
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.getLatitude()));
        double sin = Math.sin(Math.toRadians(lat));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldWidth;
        return new Point(x, y);
    }

    public LatLng toLatLng(Point point) {
        double lng = point.x / worldWidth * 360 - 180;
        double n = Math.PI - 2 * Math.PI * point.y / worldWidth;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }
}
