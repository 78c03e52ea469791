// Stand-in for Google Maps GoogleMap (com.google.android.gms.maps): play-services-maps is not served.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a MapView: camera, markers and listeners, in Web Mercator at 256 dp per world
 * width at zoom 0. Camera moves take effect at once and report camera-idle on the main looper.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private final LocationListener locationListener = this::onLocation;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean idlePending;
    private int nextMarkerId;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onMarkerChanged(Marker marker) {
            view.updateMarkerView(marker);
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            view.removeMarkerView(marker);
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
        uiSettings = new UiSettings(view::refreshControls);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.resolver.resolve(this);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        view.refreshMarkers();
        postCameraIdle();
    }

    /** Moves at once: the stand-in draws no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markerOwner);
        markers.add(marker);
        view.addMarkerView(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The type is only stored: no type draws tiles in this stub, unlike Google Maps, which
     * switches the base map.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Follows Android's location providers while enabled and the app holds a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        stopLocation();
        Context context = view.getContext();
        boolean permitted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without a location permission, this stub silently skips the updates, unlike Google Maps,
        // which throws a SecurityException. No blue location dot is drawn either; only the fix is
        // kept and reported.
        if (enabled && permitted) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                manager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) main.post(() -> onLocation(last));
            }
        }
        view.refreshControls();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    double worldWidth(float zoom) {
        return TILE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Screen position of [point] inside the map view. */
    float[] toScreen(LatLng point) {
        SphericalMercatorProjection projection = new SphericalMercatorProjection(worldWidth(camera.zoom));
        Point p = projection.toPoint(point);
        Point c = projection.toPoint(camera.target);
        return new float[]{(float) (view.getWidth() / 2.0 + p.x - c.x), (float) (view.getHeight() / 2.0 + p.y - c.y)};
    }

    LatLng fromScreen(float x, float y) {
        SphericalMercatorProjection projection = new SphericalMercatorProjection(worldWidth(camera.zoom));
        Point c = projection.toPoint(camera.target);
        return projection.toLatLng(new Point(c.x + x - view.getWidth() / 2.0, c.y + y - view.getHeight() / 2.0));
    }

    CameraPosition fit(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size is 0: the map view has not been laid out yet");
        }
        SphericalMercatorProjection projection = new SphericalMercatorProjection(worldWidth(0));
        Point sw = projection.toPoint(bounds.getSouthwest());
        Point ne = projection.toPoint(bounds.getNortheast());
        double width = Math.max(1, view.getWidth() - 2 * padding);
        double height = Math.max(1, view.getHeight() - 2 * padding);
        double zoom = MAX_ZOOM;
        if (ne.x - sw.x > 0) zoom = Math.min(zoom, Math.log(width / (ne.x - sw.x)) / Math.log(2));
        if (sw.y - ne.y > 0) zoom = Math.min(zoom, Math.log(height / (sw.y - ne.y)) / Math.log(2));
        LatLng center = projection.toLatLng(new Point((sw.x + ne.x) / 2, (sw.y + ne.y) / 2));
        return new CameraPosition(center, (float) zoom);
    }

    /** A drag on the map: the centre follows the finger. */
    void panBy(float dx, float dy) {
        camera = new CameraPosition(fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy), camera.zoom);
        view.refreshMarkers();
    }

    void postCameraIdle() {
        if (idlePending) return;
        idlePending = true;
        main.post(() -> {
            idlePending = false;
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** A tap on a marker: unless the listener consumes it, the camera centres on the marker. */
    void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // No info window opens here, unlike Google Maps, whose default marker tap also shows
            // the marker's title and snippet.
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    void clickMap(float x, float y) {
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    /** Unless the listener consumes it, the camera centres on the last location fix. */
    void clickMyLocationButton() {
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick()) return;
        if (myLocation != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }

    private void onLocation(Location location) {
        if (!myLocationEnabled) return;
        myLocation = location;
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }

    void stopLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
    }
}
