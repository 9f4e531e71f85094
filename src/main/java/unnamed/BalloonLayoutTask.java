/*
 * Rebuilds a balloon's content view when BalloonOverlay.a(overlay) or item.a() is true. The view
 * is sized to the map view width minus b(overlay).a, and to b(overlay).b. It then becomes the only
 * child of c(overlay).
 */
package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;

public final class BalloonLayoutTask implements Runnable {

    final BalloonItem item;

    final BalloonOverlay overlay;

    public BalloonLayoutTask(BalloonOverlay balloonOverlay, BalloonItem balloonItem) {
        this.overlay = balloonOverlay;
        this.item = balloonItem;
    }

    @Override
    public final void run() {
        View view;
        if (BalloonOverlay.a(this.overlay) || this.item.a()) {
            view = this.item.a((this.overlay.getMapController().getMapView().getWidth() - BalloonOverlay.b(this.overlay).a), BalloonOverlay.b(this.overlay).b);
            BalloonOverlay.a(this.overlay, this.item);
            // The overlay flag is reset right after b(overlay, item), so that call runs once each
            // time the flag is set.
            if (BalloonOverlay.a(this.overlay)) {
                BalloonOverlay.b(this.overlay, this.item);
                BalloonOverlay.a(this.overlay, false);
            }
            this.item.setChange(false);
            // Removing all views first leaves c(overlay) with exactly one child, the new view.
            BalloonOverlay.c(this.overlay).removeAllViews();
            BalloonOverlay.c(this.overlay).addView(view);
        }
    }
}
