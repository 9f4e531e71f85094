/*
 * Stand-in for the map kit's Overlay: a layer of items drawn over the map. Before each draw it
 * projects its items' geographic points to the screen (except the items in d, which keep the
 * screen point they are given), then draws them in priority order. Taps reach onSingleTapUp.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay implements Comparable {
    private static final Comparator<OverlayItem> BY_PRIORITY = new Comparator<OverlayItem>() {
        @Override
        public int compare(OverlayItem a, OverlayItem b) {
            return a.getPriority() - b.getPriority();
        }
    };

    private final MapController mapController;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();
    /** Items placed by their screen point rather than by their geographic point. */
    protected final List<OverlayItem> d = new ArrayList<OverlayItem>();
    private byte priority;
    private boolean visible = true;
    private IRender render;

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public MapController getMapController() {
        return mapController;
    }

    /** Draws the items through the renderer instead of as plain drawables. */
    public void setIRender(IRender render) {
        this.render = render;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public synchronized void addOverlayItem(OverlayItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public synchronized void removeOverlayItem(OverlayItem item) {
        items.remove(item);
        d.remove(item);
    }

    /** The items, lowest priority first, as they are drawn. */
    public synchronized List<OverlayItem> getPrepareDrawList() {
        List<OverlayItem> list = new ArrayList<OverlayItem>(items);
        Collections.sort(list, BY_PRIORITY);
        return list;
    }

    /** Sets each item's screen point from its geographic point and returns the draw list. */
    public List prepareDraw() {
        List<OverlayItem> list = getPrepareDrawList();
        for (OverlayItem item : list) {
            if (!d.contains(item) && item.getGeoPoint() != null) {
                item.setScreenPoint(mapController.getScreenPoint(item.getGeoPoint()));
            }
        }
        return list;
    }

    public void draw(Canvas canvas) {
        for (Object each : prepareDraw()) {
            OverlayItem item = (OverlayItem) each;
            Drawable drawable = item.getDrawable();
            if (item.isVisible() && render != null) {
                render.draw(canvas, item);
            } else if (item.isVisible() && drawable != null) {
                drawable.setBounds(item.getRectBounds());
                drawable.draw(canvas);
            }
        }
    }

    /** A tap at the given view coordinates; true when this overlay took it. */
    public boolean onSingleTapUp(float x, float y) {
        return false;
    }

    /** Overlays are drawn in ascending priority. */
    @Override
    public int compareTo(Object another) {
        return priority - ((Overlay) another).priority;
    }
}
