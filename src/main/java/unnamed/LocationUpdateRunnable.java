package unnamed;

import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public final class LocationUpdateRunnable implements Runnable {
    final MyLocationOverlay overlay;

    public LocationUpdateRunnable(MyLocationOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * A scanner is created only when the overlay has none. Message 1 is posted to the overlay's
     * handler every run.
     */
    public final void run() {
        MyLocationOverlay.a(overlay);
        if (MyLocationOverlay.b(overlay) == null) {
            MyLocationOverlay.a(overlay, new CellWifiScanner(MyLocationOverlay.c(overlay)));
        }
        MyLocationOverlay.d(overlay).sendEmptyMessage(1);
    }
}
