/*
 * Location marker item that is created hidden, with priority 126 and after b(1). It also stores
 * whether a fix has been confirmed, and a direction point set by callers.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class LocationMarker extends MyLocationItem {

    /**
     * Set only by markFixed; nothing in this class clears it.
     */
    private boolean fixed = false;

    private MapPoint direction = null;

    public LocationMarker(GeoPoint geoPoint, Drawable drawable) {
        super(geoPoint, drawable);
        b(1);
        setVisible(false);
        setPriority((byte) 126);
    }

    public final void setDirection(MapPoint pointXY) {
        this.direction = pointXY;
    }

    public final boolean isFixed() {
        return this.fixed;
    }

    public final void markFixed() {
        this.fixed = true;
    }

    public final MapPoint getDirection() {
        return this.direction;
    }
}
