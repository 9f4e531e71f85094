/*
 * Feeds GPS fixes into the location marker of a MyLocationOverlay and talks to the overlay's
 * handler by message number. A usable fix comes from the gps provider, or has an accuracy under
 * 100 m. It sets fixed, updates the marker's position, speed, bearing and time, sends message 6,
 * and pushes message 2 to 20 s later. Message 1 is cancelled on the first fix and sent when the
 * provider is disabled or not available. start registers for updates; stop unregisters and drops
 * the overlay and marker, after which location callbacks no longer reach the overlay.
 */
package unnamed;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class GpsLocationListener implements LocationListener {

    private LocationManager locationManager;

    /**
     * True from the first usable fix until the provider reports itself disabled or not available,
     * or stop runs. While false, the next fix takes the first-fix branch.
     */
    private boolean fixed;
    MyLocationOverlay overlay = null;

    LocationMarker marker;

    public GpsLocationListener(MyLocationOverlay myLocationOverlay) {
        this.overlay = myLocationOverlay;
        Context context = this.overlay.c();
        this.marker = this.overlay.d();
        this.locationManager = (LocationManager) context.getSystemService("location");
    }

    /**
     * Binds again to the given overlay and its marker, because stop nulls both. It then asks for
     * gps updates at most every 500 ms, with no minimum distance. An IllegalArgumentException,
     * such as for a missing provider, is swallowed, so a failed request leaves the listener
     * unregistered without any signal.
     */
    public final void start(MyLocationOverlay myLocationOverlay) {
        this.overlay = myLocationOverlay;
        this.marker = this.overlay.d();
        if (this.locationManager != null) {
            try {
                this.locationManager.requestLocationUpdates("gps", 500, 0.0f, this);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    public final boolean isFixed() {
        return this.fixed;
    }

    /**
     * The pending message 2 is cancelled while the overlay is still reachable, before it is
     * nulled. fixed is reset only when there was a manager to unregister from.
     */
    public final void stop() {
        if (this.overlay != null) {
            Handler handler = this.overlay.k();
            if (handler != null) {
                handler.removeMessages(2);
            }
        }
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
            this.fixed = false;
        }
        this.overlay = null;
        this.marker = null;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (this.overlay != null && location != null) {
            boolean isGps = "gps".equals(location.getProvider());
            // A non-gps location is accepted only with a reported accuracy under 100 m; anything
            // else is dropped without changing any state.
            if (isGps || (location.hasAccuracy() && location.getAccuracy() < 100.0f)) {
                Handler handler = this.overlay.k();
                // First fix only: cancel message 1 and turn on the compass if it exists and is
                // off.
                if (!this.fixed && handler != null) {
                    handler.removeMessages(1);
                    CompassListener compass = this.overlay.h();
                    if (!(compass == null || compass.isEnabled())) {
                        compass.enable();
                    }
                }
                // On later fixes, the marker's current point is saved as its direction before
                // setGeoPoint overwrites it with the new position.
                if (this.fixed) {
                    this.marker.setDirection(this.marker.getPoint());
                }
                this.fixed = true;
                boolean hasSpeed = location.hasSpeed();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                this.marker.setGeoPoint(new GeoPoint(latitude, longitude));
                // The marker is marked fixed only after a GeomagneticField for this place and time
                // is built and getDeclination runs without an exception. If either throws, the
                // marker stays unfixed and the next fix tries again.
                if (!this.marker.isFixed()) {
                    try {
                        new GeomagneticField((float) latitude, (float) longitude, (float) location.getAltitude(), System.currentTimeMillis()).getDeclination();
                        this.marker.markFixed();
                    } catch (Exception e) {
                    }
                }
                // Location speed is in m/s, and multiplying by 3.6 gives km/h: 2.5 m/s passes 9.0.
                // A location without speed passes 0.
                this.marker.a(hasSpeed ? location.getSpeed() * 3.6f : 0.0f);
                // The bearing is applied only when marker.getSpeed() is at least 5; in that case
                // an enabled compass is switched off first. At lower speeds the bearing is ignored
                // and the compass is left as it is.
                if (location.hasBearing()) {
                    CompassListener compass = this.overlay.h();
                    if (this.marker.getSpeed() >= 5.0f) {
                        if (compass != null && compass.isEnabled()) {
                            compass.disable();
                        }
                        this.marker.b(location.getBearing());
                    }
                }
                this.marker.a(location.getTime());
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
                // Each accepted fix pushes message 2 back to 20 s from now, so it fires only after
                // 20 s without a usable fix.
                if (handler != null) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 20000);
                }
            }
        }
    }

    @Override
    public final void onProviderDisabled(String str) {
        // fixed is cleared even after stop; the overlay hears of the change only through message
        // 1, and only while it is still bound.
        this.fixed = false;
        if (this.overlay != null) {
            this.overlay.k().sendEmptyMessage(1);
        }
    }

    @Override
    public final void onProviderEnabled(String str) {
    }

    @Override
    public final void onStatusChanged(String str, int status, Bundle bundle) {
        // Any status but AVAILABLE clears fixed and sends message 1.
        this.fixed = status == LocationProvider.AVAILABLE;
        Handler handler = this.overlay != null ? this.overlay.k() : null;
        if (handler != null) {
            if (!this.fixed) {
                handler.sendEmptyMessage(1);
            } else {
                // A status of AVAILABLE only cancels a pending message 1; it sends nothing.
                handler.removeMessages(1);
            }
        }
    }
}
