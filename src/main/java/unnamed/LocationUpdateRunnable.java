package unnamed;

import android.os.Handler;

import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public final class LocationUpdateRunnable implements Runnable {
    final MyLocationOverlay overlay;

    public LocationUpdateRunnable(MyLocationOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * A tracker is created only when the overlay has none. Message 1 is posted to the overlay's
     * handler every run.
     */
    public final void run() {
        MyLocationOverlay.a(overlay);
        if (MyLocationOverlay.b(overlay) == null) {
            CellWifiScanner tracker = new CellWifiScanner(MyLocationOverlay.c(overlay));
            MyLocationOverlay.a(overlay, tracker);
        }
        Handler handler = MyLocationOverlay.d(overlay);
        handler.sendEmptyMessage(1);
    }
}
