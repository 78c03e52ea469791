// Stand-in for android-maps-utils Point (com.google.maps.android.geometry): served, but its clustering needs the stubbed GoogleMap.
package com.google.maps.android.geometry;

/** A point in world pixels. */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
