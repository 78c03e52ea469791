// Stand-in for Google Maps MapView (com.google.android.gms.maps): play-services-maps is not served.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain map surface without tiles: markers are image views placed by the camera, a drag pans,
 * a tap reports the point under the finger, and the my-location button centres on the last fix.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final Button myLocationButton;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private float downX = Float.NaN;
    private float downY = Float.NaN;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4DA);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new GoogleMap(this);
        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setOnClickListener(v -> map.clickMyLocationButton());
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        refreshControls();
    }

    /**
     * These lifecycle calls do nothing in this stub, unlike Google Maps, where the view needs each
     * of them forwarded to load and run. Only onDestroy acts here, and it stops location updates.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.stopLocation();
    }

    /** Hands the map to [callback] on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void addMarkerView(Marker marker) {
        ImageView view = new ImageView(getContext());
        // A marker is described by its title, as a screen reader reads it, or as "Marker" without one.
        view.setContentDescription(marker.getTitle() != null ? marker.getTitle() : "Marker");
        view.setOnClickListener(v -> map.clickMarker(marker));
        markerViews.put(marker, view);
        addView(view, indexOfChild(myLocationButton), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateMarkerView(marker);
    }

    void updateMarkerView(Marker marker) {
        ImageView view = markerViews.get(marker);
        if (view == null) return;
        Bitmap icon = marker.getIcon().getBitmap();
        view.setImageBitmap(icon);
        view.setVisibility(marker.isVisible() ? VISIBLE : GONE);
        float[] point = map.toScreen(marker.getPosition());
        view.setTranslationX(point[0] - marker.getAnchorU() * icon.getWidth());
        view.setTranslationY(point[1] - marker.getAnchorV() * icon.getHeight());
    }

    void removeMarkerView(Marker marker) {
        ImageView view = markerViews.remove(marker);
        if (view != null) removeView(view);
    }

    void refreshMarkers() {
        for (Marker marker : markerViews.keySet()) {
            updateMarkerView(marker);
        }
    }

    void refreshControls() {
        // Only the my-location button is drawn: the compass and map toolbar settings change
        // nothing here, unlike Google Maps.
        boolean shown = map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled();
        myLocationButton.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshMarkers();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(event);
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && beyondSlop(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled: there is no pinch or double-tap zoom here,
        // unlike Google Maps.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || beyondSlop(event)) {
                    dragging = true;
                    map.panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.postCameraIdle();
                } else {
                    performClick();
                }
                dragging = false;
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    /** A tap reports the map point under the last touch (the centre when there was none). */
    @Override
    public boolean performClick() {
        super.performClick();
        map.clickMap(Float.isNaN(downX) ? getWidth() / 2f : downX, Float.isNaN(downY) ? getHeight() / 2f : downY);
        return true;
    }

    private void startTouch(MotionEvent event) {
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        dragging = false;
    }

    private boolean beyondSlop(MotionEvent event) {
        return Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
    }
}
