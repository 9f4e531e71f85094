/*
 * Stand-in for the map kit's MapSurfaceView: the map drawn onto a SurfaceView, when
 * MapSurfaceViewHandler asks, until it is told to quit.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceView;

public class MapSurfaceView extends SurfaceView {
    private final MapController mapController;
    private boolean quit;

    public MapSurfaceView(Context context, MapController mapController) {
        super(context);
        this.mapController = mapController;
    }

    public void doRepaint() {
        Canvas canvas = quit ? null : getHolder().lockCanvas();
        if (canvas != null) {
            try {
                mapController.draw(canvas);
            } finally {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    public void doQuit() {
        quit = true;
    }
}
