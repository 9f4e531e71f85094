/*
 * Stand-in for the map kit's OverlayItem: a drawable shown on the map at a geographic point. Its
 * overlay sets the screen point before each draw; the drawable is centred on it.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import unnamed.MapPoint;

public class OverlayItem {
    /** The rectangle getRectBounds fills and returns. */
    protected final Rect i = new Rect();
    private GeoPoint geoPoint;
    private Drawable drawable;
    private ScreenPoint screenPoint = new ScreenPoint(0, 0);
    private byte priority;
    private boolean visible = true;

    public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
        this.geoPoint = geoPoint;
        this.drawable = drawable;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    /** The geographic point in map units. */
    public MapPoint getPoint() {
        return CoordConversion.toXY(geoPoint, null);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public ScreenPoint getScreenPoint() {
        return screenPoint;
    }

    public void setScreenPoint(ScreenPoint screenPoint) {
        this.screenPoint = screenPoint;
    }

    public byte getPriority() {
        return priority;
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

    /** Half the drawable's width: the distance from its left edge to the screen point. */
    public int getOffsetCenterX() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth() / 2;
    }

    public int getOffsetCenterY() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight() / 2;
    }

    /** No extra offset from the screen point is set in this stand-in. */
    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    /** The on-screen rectangle the drawable is drawn in. */
    public Rect getRectBounds() {
        int left = (int) screenPoint.getX() - getOffsetCenterX() + getOffsetX();
        int top = (int) screenPoint.getY() - getOffsetCenterY() + getOffsetY();
        i.set(left, top, left + (drawable == null ? 0 : drawable.getIntrinsicWidth()),
                top + (drawable == null ? 0 : drawable.getIntrinsicHeight()));
        return i;
    }
}
