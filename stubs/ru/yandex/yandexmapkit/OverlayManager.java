/*
 * Stand-in for the map kit's overlay manager: holds the map's overlays, draws them in priority
 * order and hands a tap to them, topmost first, until one takes it.
 */
package ru.yandex.yandexmapkit;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class OverlayManager {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MyLocationOverlay myLocation;

    public OverlayManager(MapController mapController) {
        myLocation = new MyLocationOverlay(mapController);
        addOverlay(myLocation);
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }

    public synchronized void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    /** The overlays, lowest first; a stable sort keeps the adding order among equals. */
    private synchronized List<Overlay> sorted() {
        List<Overlay> list = new ArrayList<Overlay>(overlays);
        Collections.sort(list);
        return list;
    }

    void draw(Canvas canvas) {
        for (Overlay overlay : sorted()) {
            if (overlay.isVisible()) {
                overlay.draw(canvas);
            }
        }
    }

    boolean onSingleTapUp(float x, float y) {
        List<Overlay> list = sorted();
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay overlay = list.get(i);
            if (overlay.isVisible() && overlay.onSingleTapUp(x, y)) {
                return true;
            }
        }
        return false;
    }
}
