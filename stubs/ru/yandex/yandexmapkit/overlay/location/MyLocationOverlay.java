/*
 * Stand-in for the map kit's my-location overlay: shows the device's own position when enabled.
 */
package ru.yandex.yandexmapkit.overlay.location;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;

public class MyLocationOverlay extends Overlay {
    public MyLocationOverlay(MapController mapController) {
        super(mapController);
    }

    public void setEnabled(boolean enabled) {
        setVisible(enabled);
    }
}
