// Stand-in for Mapbox Maps SDK 6.x's Projection: screen pixels to positions and back, by the Web
// Mercator projection (512 dp world at zoom 0) around the camera target, which sits at the centre
// of the padded map view. Bearing and tilt are not applied.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class Projection {

    private static final double TILE_DP = 512;

    private final MapView view;
    private final MapboxMap map;

    Projection(MapView view, MapboxMap map) {
        this.view = view;
        this.map = map;
    }

    static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    static double mercY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latFromMercY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private double worldPx(double zoom) {
        return TILE_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private float centerX() {
        int[] p = map.getPadding();
        return p[0] + (view.getWidth() - p[0] - p[2]) / 2f;
    }

    private float centerY() {
        int[] p = map.getPadding();
        return p[1] + (view.getHeight() - p[1] - p[3]) / 2f;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldPx(camera.zoom);
        double dx = mercX(location.getLongitude()) - mercX(camera.target.getLongitude());
        double dy = mercY(location.getLatitude()) - mercY(camera.target.getLatitude());
        return new PointF((float) (centerX() + dx * world), (float) (centerY() + dy * world));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldPx(camera.zoom);
        double mx = mercX(camera.target.getLongitude()) + (point.x - centerX()) / world;
        double my = mercY(camera.target.getLatitude()) + (point.y - centerY()) / world;
        my = Math.max(0, Math.min(1, my));
        return new LatLng(latFromMercY(my), mx * 360.0 - 180.0);
    }

    /** The camera showing all of {@code bounds} inside the view less the padding (left, top, right, bottom). */
    CameraPosition cameraFor(LatLngBounds bounds, int[] padding) {
        CameraPosition camera = map.getCameraPosition();
        double west = mercX(bounds.getLonWest());
        double east = mercX(bounds.getLonEast());
        double north = mercY(bounds.getLatNorth());
        double south = mercY(bounds.getLatSouth());
        LatLng target = new LatLng(latFromMercY((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);

        int[] p = map.getPadding();
        double width = view.getWidth() - p[0] - p[2] - padding[0] - padding[2];
        double height = view.getHeight() - p[1] - p[3] - padding[1] - padding[3];
        double zoom = camera.zoom;
        if (width > 0 && height > 0) {
            double world0 = worldPx(0);
            double zoomX = east > west ? Math.log(width / ((east - west) * world0)) / Math.log(2) : Double.MAX_VALUE;
            double zoomY = south > north ? Math.log(height / ((south - north) * world0)) / Math.log(2) : Double.MAX_VALUE;
            // For a one-point bounds both spans are zero, so zoomX and zoomY stay Double.MAX_VALUE
            // and so does this zoom: nothing here clamps it to a zoom range, whereas the Mapbox
            // SDK clamps a fitted zoom to the map's minimum and maximum zoom.
            zoom = Math.min(zoomX, zoomY);
        }
        return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
    }
}
