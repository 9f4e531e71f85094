/*
 * Matches the controller's zoom-in and zoom-out buttons to the model's zoom, but only when
 * screenButtons is not null. At MAX_ZOOM zoom-in is disabled, at MIN_ZOOM zoom-out is disabled,
 * and between them both are enabled.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;

public final class ZoomButtonUpdater implements Runnable {

    final MapController controller;

    public ZoomButtonUpdater(MapController mapController) {
        this.controller = mapController;
    }

    @Override
    public final void run() {
        if (this.controller.screenButtons != null) {
            if (this.controller.mMapModel.getZoom() == MapModel.MAX_ZOOM) {
                // At the maximum, zoom-out is enabled again only inside the branch that disables
                // zoom-in; if zoom-in was already disabled, both buttons are left as they are. The
                // MIN_ZOOM branch mirrors this.
                if (this.controller.zoomInButton.isEnabled()) {
                    this.controller.zoomInButton.setEnabled(false);
                    if (!this.controller.zoomOutButton.isEnabled()) {
                        this.controller.zoomOutButton.setEnabled(true);
                    }
                }
            } else if (this.controller.mMapModel.getZoom() == MapModel.MIN_ZOOM) {
                if (this.controller.zoomOutButton.isEnabled()) {
                    this.controller.zoomOutButton.setEnabled(false);
                    if (!this.controller.zoomInButton.isEnabled()) {
                        this.controller.zoomInButton.setEnabled(true);
                    }
                }
            } else {
                // The isEnabled checks skip setEnabled when a button's state already matches.
                if (!this.controller.zoomOutButton.isEnabled()) {
                    this.controller.zoomOutButton.setEnabled(true);
                }
                if (!this.controller.zoomInButton.isEnabled()) {
                    this.controller.zoomInButton.setEnabled(true);
                }
            }
        }
    }
}
