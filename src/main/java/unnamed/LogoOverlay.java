/*
 * Overlay holding one logo item, built from the logo drawable at geo point (0, 0), with the lowest
 * byte priority, -128. prepareDraw pins the item to screen coordinates each time it runs.
 */
package unnamed;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public final class LogoOverlay extends Overlay {
    LogoOverlayItem logo;

    public LogoOverlay(MapController controller) {
        super(controller);
        setPriority((byte) -128);
        logo = new LogoOverlayItem(
                new GeoPoint(0.0D, 0.0D),
                controller
                        .getContext()
                        .getResources()
                        .getDrawable(ru.yandex.yandexmapkit.R.drawable.ymk_ya_logo));

        addOverlayItem(logo);
        this.d.add(logo);
    }

    /**
     * With measured height 800 and offsetCenterY 20, y is 800 - 20 - 10 = 770; x is offsetCenterX
     * + 10.
     */
    public final List prepareDraw() {
        // Keep the logo in the bottom left corner of the map view
        logo.setScreenPoint(new ScreenPoint(
                logo.getOffsetCenterX() + 0 + 10,
                this.getMapController().getMapView().getMeasuredHeight()
                        - logo.getOffsetCenterY() - 10));
        return getPrepareDrawList();
    }
}
