/*
 * Feeds orientation-sensor readings into the my-location overlay. enable registers this listener
 * for the first orientation sensor at UI rate, and disable unregisters it. Each accepted reading
 * becomes a heading corrected for display rotation. The heading is handed to the overlay's
 * location item, followed by message 7 on the overlay's handler.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.WindowManager;

import java.util.List;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public final class CompassListener implements SensorEventListener {
    private MyLocationOverlay overlay;
    private WindowManager windowManager;
    private SensorManager sensorManager;
    private boolean enabled = false;
    private long lastUpdateTime = 0L;

    public CompassListener(MyLocationOverlay overlay) {
        this.overlay = overlay;
        Context context = this.overlay.c();
        this.windowManager = (WindowManager) context
                .getSystemService("window");
        this.sensorManager = (SensorManager) context
                .getSystemService("sensor");
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    public final void enable() {
        if (this.sensorManager != null)
            try {
                // An empty list makes get(0) throw, which the catch swallows.
                List sensors = this.sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
                if (sensors != null) {
                    this.sensorManager.registerListener(this, (Sensor)sensors.get(0), SensorManager.SENSOR_DELAY_UI);
                }

            } catch (Exception ignored) {
            }
        // Set even when no sensor was registered, so disable then still calls unregisterListener.
        this.enabled = true;
    }

    public final void disable() {
        if ((this.sensorManager != null) && (this.enabled))
            this.sensorManager.unregisterListener(this);
        this.enabled = false;
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        long now = System.currentTimeMillis();

        // Handle at most one reading every 500 ms
        if (now - this.lastUpdateTime < 500L) {
            return;
        }

        // Updated before the sensor type is checked, so an event of any type starts a new 500 ms
        // window.
        this.lastUpdateTime = now;


        if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float rotation = 0.0F;
            // getOrientation gives the display rotation in quarter turns; 0, the natural
            // orientation, leaves rotation at 0.
            switch (this.windowManager.getDefaultDisplay().getOrientation()) {
                case 1:
                    rotation = 90.0F;
                    break;
                case 2:
                    rotation = 180.0F;
                    break;
                case 3:
                    rotation = 270.0F;
            }

            MyLocationItem item = this.overlay
                    .getMyLocationItem();
            // With no location item the reading is dropped and no message is sent.
            if (item != null) {
                // Adds the display rotation to the azimuth and wraps the sum: rotation 90 with
                // azimuth 300 gives 390 % 360 = 30.
                float f = (rotation + event.values[0]) % 360.0F;
                item.b(f);


                Handler newHandler = this.overlay.k();
                if (newHandler != null)
                    newHandler.sendEmptyMessage(7);
            }
        }
    }
}
