/*
 * Runs the location overlay's numbered messages on this handler's thread. 0 shows a long toast. 1
 * calls j().a() and posts itself again every 10 s until removed. 2 reports the provider as
 * TEMPORARILY_UNAVAILABLE through i(). 5 and 6 call a() with true only for 6, then call e(). 7
 * calls only e(). An exception in any case is swallowed, so that message is dropped and later ones
 * still run.
 */
package unnamed;

import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public final class LocationHandler extends Handler {

    private final MyLocationOverlay overlay;

    public LocationHandler(MyLocationOverlay myLocationOverlay) {
        this.overlay = myLocationOverlay;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            switch (message.what) {
                case 0:
                    // The text comes from the "msg" key of the message data.
                    Toast.makeText(this.overlay.c(), message.getData().getString("msg"), Toast.LENGTH_LONG).show();
                    return;
                case 1:
                    this.overlay.j().a();
                    // Removing before posting again keeps at most one message 1 pending, so
                    // repeated sends don't start parallel 10 s loops.
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 10000);
                    return;
                case 2:
                    this.overlay.i().onStatusChanged(null, LocationProvider.TEMPORARILY_UNAVAILABLE, Bundle.EMPTY);
                    return;
                case 5:
                case 6:
                    this.overlay.a(6 == message.what);
                    this.overlay.e();
                    return;
                case 7:
                    this.overlay.e();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }
}
