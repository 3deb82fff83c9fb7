// Stand-in for Google Maps SDK v3 beta's GoogleMap: a map renderer that draws nothing. It keeps the
// markers, polylines and camera the code sets, and when its MapView is tapped or a draggable marker
// on it is held and moved, it calls the listeners the code registered. Screen positions follow
// the Web Mercator projection (256 dp world at zoom 0) around the camera target, which sits at the
// centre of the padded view. getMarkers/getPolylines are this stand-in's way to read them back.
package com.google.android.libraries.maps;

import android.graphics.PointF;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen projection and bounds fitting here leave out tilt and bearing, which the real SDK's
 * projection accounts for, and setMyLocationEnabled only records a flag, whereas the real SDK
 * throws SecurityException when location permission is missing.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** @return true when the click was handled, false to let the map open the info window */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float TILE_DP = 256f;
    private static final float MIN_ZOOM = 2f;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private float maxZoom = 21f;
    private int padLeft, padTop, padRight, padBottom;
    private boolean myLocationEnabled;
    private int nextMarkerId;
    private int nextPolylineId;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextPolylineId++, options, polylines);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.move.apply(this);
        camera = new CameraPosition(c.target, clampZoom(c.zoom), c.tilt, c.bearing);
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

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom), camera.tilt, camera.bearing);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // ---- projection (Web Mercator, x and y in [0, 1] over the world) ----

    private float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(maxZoom, zoom));
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latFromMercY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private double worldPx(float zoom) {
        return TILE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private float centerX() {
        return padLeft + (view.getWidth() - padLeft - padRight) / 2f;
    }

    private float centerY() {
        return padTop + (view.getHeight() - padTop - padBottom) / 2f;
    }

    PointF toScreenLocation(LatLng point) {
        double world = worldPx(camera.zoom);
        double dx = mercX(point.longitude) - mercX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = mercY(point.latitude) - mercY(camera.target.latitude);
        return new PointF((float) (centerX() + dx * world), (float) (centerY() + dy * world));
    }

    LatLng fromScreenLocation(float x, float y) {
        double world = worldPx(camera.zoom);
        double mx = mercX(camera.target.longitude) + (x - centerX()) / world;
        double my = mercY(camera.target.latitude) + (y - centerY()) / world;
        my = Math.max(0, Math.min(1, my));
        return new LatLng(latFromMercY(my), mx * 360.0 - 180.0);
    }

    CameraPosition fitBounds(LatLngBounds bounds, int padding) {
        double west = mercX(bounds.southwest.longitude);
        double east = mercX(bounds.northeast.longitude);
        if (east < west) east += 1;
        double north = mercY(bounds.northeast.latitude);
        double south = mercY(bounds.southwest.latitude);
        LatLng target = new LatLng(latFromMercY((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);

        float width = view.getWidth() - padLeft - padRight - 2 * padding;
        float height = view.getHeight() - padTop - padBottom - 2 * padding;
        float zoom = camera.zoom;
        // Before the view has a size, the current zoom is kept here; the real SDK throws
        // IllegalStateException when a newLatLngBounds update without explicit width and height is
        // applied before the map has been laid out.
        if (width > 0 && height > 0) {
            double world0 = worldPx(0);
            double zoomX = east > west ? Math.log(width / ((east - west) * world0)) / Math.log(2) : maxZoom;
            double zoomY = south > north ? Math.log(height / ((south - north) * world0)) / Math.log(2) : maxZoom;
            zoom = (float) Math.min(zoomX, zoomY);
        }
        return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
    }

    // ---- touch, reported by MapView ----

    /** The topmost marker whose pin (drawn above its position) covers the point. */
    Marker markerAt(float x, float y) {
        float dp = view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = toScreenLocation(marker.getPosition());
            // The hit area is a fixed box, 24 dp to each side, 48 dp above and 8 dp below the
            // position; the real SDK tests against the marker's actual icon and anchor.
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
                marker.showInfoWindow();
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        for (Marker m : markers) {
            m.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreenLocation(x, y));
        }
    }

    void onDragStart(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
    }

    void onDrag(Marker marker, float x, float y) {
        marker.setPosition(fromScreenLocation(x, y));
        view.invalidate();
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
        }
    }

    void onDragEnd(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }
}
