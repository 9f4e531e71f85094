/*
 * Overlay item that sets its priority to 127, the highest byte value, on construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class LogoOverlayItem extends OverlayItem {
    public LogoOverlayItem(GeoPoint point, Drawable drawable) {
        super(point, drawable);
        setPriority((byte) 127);
    }
}
