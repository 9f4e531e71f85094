/*
 * Stand-in for the map kit's MapView: the map widget, created with the kit's API key. It holds
 * the view that draws the map (MapStaticView) and the MapController that moves it.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MapView extends RelativeLayout {
    private final MapController mapController;
    private final MapStaticView mapStaticView;

    public MapView(Context context, String apiKey) {
        super(context);
        mapController = new MapController(this, apiKey);
        mapStaticView = new MapStaticView(context, mapController);
        addView(mapStaticView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Each map keeps its own tile cache. */
    public static boolean isShareMemory() {
        return false;
    }

    public MapController getMapController() {
        return mapController;
    }

    void repaint() {
        mapStaticView.postInvalidate();
    }
}
