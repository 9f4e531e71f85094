/*
 * Stand-in for the map kit's my-location item: an item of the my-location overlay with its kind
 * (1 the position arrow, 2 the position marker, 3 the accuracy circle, as LocationRenderer draws
 * them), the bearing, speed and time of the last fix, and whether that fix came from cell and
 * Wi-Fi data rather than GPS.
 */
package ru.yandex.yandexmapkit.overlay.location;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationItem extends OverlayItem {
    private int type;
    private float bearing;
    private float speed;
    private long time;
    private boolean network;

    public MyLocationItem(GeoPoint geoPoint, Drawable drawable) {
        super(geoPoint, drawable);
    }

    public int getType() {
        return type;
    }

    public void b(int type) {
        this.type = type;
    }

    /** Whether the last fix came from cell and Wi-Fi data, which has no bearing. */
    public boolean c() {
        return network;
    }

    void setNetwork(boolean network) {
        this.network = network;
    }

    public float getBearing() {
        return bearing;
    }

    public void b(float bearing) {
        this.bearing = bearing;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public void a(float speed) {
        this.speed = speed;
    }

    public void a(long time) {
        this.time = time;
    }
}
