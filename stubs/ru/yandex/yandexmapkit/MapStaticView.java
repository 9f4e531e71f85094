/*
 * Stand-in for the map kit's MapStaticView: the plain View the map is drawn in. It paints the
 * map, and turns its touches (ScaleGestureHandler) into the map's moves: a drag pans, a double
 * tap zooms in, a two-finger tap zooms out, a pinch zooms by the levels it spans, a tap goes to
 * the overlays and a long press finds the place under the finger.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import unnamed.GestureCallbacks;
import unnamed.ScaleGestureHandler;

public class MapStaticView extends View implements GestureCallbacks {
    private final MapController mapController;
    private final ScaleGestureHandler gestures;
    /** How far the pinch under way has scaled the map. */
    private float scale = 1;

    public MapStaticView(Context context, MapController mapController) {
        super(context);
        this.mapController = mapController;
        gestures = new ScaleGestureHandler(context, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mapController.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mapController.sizeChanged();
        // The traffic of the area now shown; none is asked for while the view has no size.
        mapController.jams.refreshJams();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.handleTouch(event);
        return true;
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        mapController.getOverlayManager().onSingleTapUp(x, y);
    }

    @Override
    public void onScroll(float dx, float dy, float lastX, float lastY) {
        mapController.scrollBy(dx, dy);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        mapController.zoomIn();
    }

    @Override
    public void onTwoFingersSingleTap(float x, float y) {
        mapController.zoomOut();
    }

    @Override
    public void onLongPress(float x, float y) {
        mapController.showPlaceAt(x, y);
    }

    @Override
    public void onScaleBegin(float x, float y) {
        scale = 1;
    }

    @Override
    public void onScale(float x, float y, float zoom) {
        scale = zoom;
    }

    @Override
    public void onScaleEnd() {
        mapController.setZoom(mapController.getMapModel().getZoom() + Math.round((float) (Math.log(scale) / Math.log(2))));
    }

    @Override
    public void onFling(float x, float y) {
    }

    @Override
    public void onDown(float x, float y) {
    }

    @Override
    public void onUp(float x, float y) {
    }
}
