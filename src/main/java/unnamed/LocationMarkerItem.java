/*
 * Location marker item that can swap its image: it keeps the drawable it was built with plus an
 * optional custom one, and starts hidden with priority 126.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class LocationMarkerItem extends MyLocationItem {

    private Drawable customDrawable;

    private boolean customDrawableEnabled = false;
    private Drawable defaultDrawable;

    public LocationMarkerItem(GeoPoint point, Drawable drawable) {
        super(point, drawable);
        this.defaultDrawable = drawable;
        b(2);
        setPriority((byte) 126);
        setVisible(false);
    }

    public final void setCustomDrawable(Drawable drawable) {
        this.customDrawable = drawable;
    }

    public final void setCustomDrawableEnabled(boolean enabled) {
        this.customDrawableEnabled = enabled;
    }

    final boolean isCustomDrawableEnabled() {
        return customDrawableEnabled;
    }

    /**
     * The custom image is chosen only when c() is true and one is set; either way setDrawable
     * stores the choice before it is returned.
     */
    public final Drawable getDrawable() {
        if ((c()) && (this.customDrawable != null)) {
            setDrawable(this.customDrawable);
            return this.customDrawable;
        }
        setDrawable(this.defaultDrawable);
        return super.getDrawable();
    }
}
