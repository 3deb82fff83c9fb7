// Stand-in for Google Maps SDK v3 beta's MapView: a plain FrameLayout that draws no map. It holds
// one GoogleMap, hands it to getMapAsync callbacks on the main thread, keeps the camera across
// onSaveInstanceState/onCreate, and turns touches into map events: a quick tap is a click (on the
// marker under it, else on the map), and a draggable marker held for a long press and then moved
// is dragged.
package com.google.android.libraries.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;

/**
 * Touches here only click the map or click and drag markers: the camera never pans, zooms or
 * rotates under the finger as it does in the real MapView.
 */
public class MapView extends FrameLayout {

    private static final String STATE_KEY = "MapViewCamera";

    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private float downX, downY;
    private long downTime;
    private boolean moved;
    private Marker pressedMarker;
    private Marker draggedMarker;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(true);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (state != null) {
            CameraPosition camera = new CameraPosition(
                    new LatLng(state.getDouble("lat"), state.getDouble("lng")),
                    state.getFloat("zoom"), state.getFloat("tilt"), state.getFloat("bearing"));
            map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("lat", camera.target.latitude);
        state.putDouble("lng", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("tilt", camera.tilt);
        state.putFloat("bearing", camera.bearing);
        outState.putBundle(STATE_KEY, state);
    }

    /**
     * These lifecycle calls do nothing here; the real MapView needs them forwarded so that it can
     * run and release its renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = event.getEventTime();
                moved = false;
                pressedMarker = map.markerAt(x, y);
                draggedMarker = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    // A drag begins only once the finger moves beyond the slop after the
                    // long-press timeout, whereas the real SDK starts the drag and calls
                    // onMarkerDragStart as soon as the long press is recognised.
                    boolean longPress = event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                    if (longPress && pressedMarker != null && pressedMarker.isDraggable()) {
                        draggedMarker = pressedMarker;
                        map.onDragStart(draggedMarker);
                    }
                }
                if (draggedMarker != null) {
                    map.onDrag(draggedMarker, x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (draggedMarker != null) {
                    map.onDragEnd(draggedMarker);
                } else if (!moved && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    performClick();
                    map.onTap(x, y);
                }
                pressedMarker = null;
                draggedMarker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedMarker = null;
                draggedMarker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
