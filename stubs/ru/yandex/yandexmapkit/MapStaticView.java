/*
 * Stand-in for the map kit's MapStaticView: the plain View the map is drawn in. It paints the
 * map, and hands single taps to the overlays.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MapStaticView extends View {
    private final MapController mapController;
    private final GestureDetector gestureDetector;

    public MapStaticView(Context context, MapController mapController) {
        super(context);
        this.mapController = mapController;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return MapStaticView.this.mapController.getOverlayManager().onSingleTapUp(e.getX(), e.getY());
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mapController.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
