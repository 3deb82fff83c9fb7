// Stand-in for Mapbox Maps SDK 6.x's MapboxMap: a map renderer that draws nothing. It keeps the
// markers, lines, selection and camera the code sets, and when its MapView is tapped it calls the
// listeners the code registered (the marker under the tap, else the map; by default a tapped
// marker is selected and a tap elsewhere clears the selection).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    public interface OnMapClickListener {
        void onMapClick(@NonNull LatLng point);
    }

    public interface OnMarkerClickListener {
        /** @return true when the click was handled, false to let the map select the marker */
        boolean onMarkerClick(@NonNull Marker marker);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private static final double MIN_ZOOM = 0;

    private final MapView view;
    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Annotation> annotations = new ArrayList<>();
    private final List<Marker> selectedMarkers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private double maxZoom = 22;
    private final int[] padding = new int[4];
    private long nextId;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    MapboxMap(MapView view) {
        this.view = view;
        this.projection = new Projection(view, this);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        add(polyline);
        return polyline;
    }

    private void add(Annotation annotation) {
        annotation.setId(nextId++);
        annotation.setMapboxMap(this);
        annotations.add(annotation);
        view.invalidate();
    }

    public void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation);
        selectedMarkers.remove(annotation);
        view.invalidate();
    }

    public List<Annotation> getAnnotations() {
        return new ArrayList<>(annotations);
    }

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation instanceof Marker) {
                markers.add((Marker) annotation);
            }
        }
        return markers;
    }

    public List<Polyline> getPolylines() {
        List<Polyline> polylines = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation instanceof Polyline) {
                polylines.add((Polyline) annotation);
            }
        }
        return polylines;
    }

    /** One marker is selected (its info window open) at a time. */
    public void selectMarker(@NonNull Marker marker) {
        if (!annotations.contains(marker) || selectedMarkers.contains(marker)) {
            return;
        }
        selectedMarkers.clear();
        selectedMarkers.add(marker);
    }

    public void deselectMarker(@NonNull Marker marker) {
        selectedMarkers.remove(marker);
    }

    public List<Marker> getSelectedMarkers() {
        return new ArrayList<>(selectedMarkers);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.getCameraPosition(this);
        double zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, c.zoom));
        camera = new CameraPosition(c.target, zoom, c.tilt, c.bearing);
        view.invalidate();
    }

    /** Nothing is animated here: the camera moves at once and the callback hears it finished. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        return projection.cameraFor(bounds, padding);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxZoomPreference(double zoom) {
        maxZoom = zoom;
        camera = new CameraPosition(camera.target, Math.min(maxZoom, camera.zoom), camera.tilt, camera.bearing);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int[] getPadding() {
        return padding;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The topmost marker whose pin (drawn above its position) covers the point. */
    private Marker markerAt(float x, float y) {
        float dp = view.getResources().getDisplayMetrics().density;
        List<Marker> markers = getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = projection.toScreenLocation(marker.getPosition());
            // A fixed box, 48 dp wide and reaching from 48 dp above to 8 dp below the position,
            // decides the hit here; the SDK tests the marker icon's own bounds.
            if (Math.abs(x - p.x) <= 24 * dp && y >= p.y - 48 * dp && y <= p.y + 8 * dp) {
                return marker;
            }
        }
        return null;
    }

    void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // Tapping a marker that is already selected leaves it selected here, whereas the
                // SDK toggles the selection and deselects it.
                selectMarker(marker);
            }
            return;
        }
        selectedMarkers.clear();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new PointF(x, y)));
        }
    }
}
