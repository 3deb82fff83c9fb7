// Stand-in for Mapbox Maps SDK 6.x's MapView: a plain FrameLayout that draws no map (the real one
// needs native renderer libraries). It holds one MapboxMap, hands it to getMapAsync callbacks on
// the main thread, and turns a quick tap into a click on the map. Touches a View.OnTouchListener
// set on it consumes never reach the map, as with the real view.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapboxMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private float downX, downY;
    private long downTime;
    private boolean moved;

    public MapView(Context context) {
        super(context);
        map = new MapboxMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
        mainHandler.removeCallbacksAndMessages(null);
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
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && Math.hypot(x - downX, y - downY) <= touchSlop
                        && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    performClick();
                    map.onTap(x, y);
                }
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
