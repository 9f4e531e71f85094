/*
 * Checks that LocationUpdater sends its requests with the fastest interval taken from the interval
 * minimum. A request made before start is held, and goes to the passive provider with the default
 * once the updater has started. A request after setLocationUpdateParams goes to the GPS provider
 * at the given minimum, and fixes then reach the listener. The listener collects fixes into a
 * list, and the connection callbacks do nothing.
 */
package ru.lansatia.location.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.Host;
import ru.lansatia.location.ConnectionCallbacks;
import ru.lansatia.location.LocationChangeListener;
import ru.lansatia.location.UpdateIntervalDto;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest {
    private final List<Location> fixes = new ArrayList<>();
    private final LocationChangeListener listener = fixes::add;
    /**
     * Empty callbacks: the test watches the shadow location manager rather than connection events.
     */
    private final ConnectionCallbacks callbacks = new ConnectionCallbacks() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onConnectionFailed(com.google.android.gms.common.a_2 result) {
        }
    };

    /**
     * Reads the first request registered for the provider; it throws if there is none, failing the
     * test.
     */
    private static long fastest(ShadowLocationManager locationManager, String provider) {
        return locationManager.getLocationRequests(provider).get(0).getMinUpdateIntervalMillis();
    }

    @Test
    public void requestTakesItsFastestIntervalFromTheMinimum() throws Exception {
        Application app = Host.start();
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        LocationUpdater updater = new LocationUpdater(app, callbacks);
        updater.requestLocationUpdates(listener); // before the connection: sent once connected
        updater.start();
        // Idling lets the held request go out after start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, fastest(locationManager, LocationManager.PASSIVE_PROVIDER)); // the default: 1 to 5 s

        updater.removeLocationUpdates();
        // With minimum 60000 and maximum 180000 ms, the new request's fastest interval is the
        // minimum, and it is registered without any idling.
        updater.setLocationUpdateParams(new UpdateIntervalDto(60000, 180000), 100);
        updater.requestLocationUpdates(listener);
        assertEquals(60000, fastest(locationManager, LocationManager.GPS_PROVIDER));
        // With the GPS request active, a single fix reaches the listener exactly once.
        Host.fix(54.2, 37.6, 10, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
    }
}
