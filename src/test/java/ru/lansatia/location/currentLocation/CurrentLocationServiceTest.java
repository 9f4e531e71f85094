/*
 * Checks how the current-location service answers one-off location requests. Callers share one GPS
 * request and are answered by the first accurate fix. On timeout they fall back to the network
 * provider's last known location, or are told the location is unavailable. Answers are recorded in
 * order as strings. gpsAsked tells whether a GPS request is still registered, so each test can
 * check that the request is removed once everyone is answered.
 */
package ru.lansatia.location.currentLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.Host;

@RunWith(RobolectricTestRunner.class)
public class CurrentLocationServiceTest {
    private Application app;
    /** What each caller was answered, in order. */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.start();
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * A network location stamped with the current time and an accuracy of 500, differing between
     * tests only in latitude, which the answers record.
     */
    private static Location lastKnown(double latitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(37.6);
        location.setAccuracy(500);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A caller asks for the current location, as the task list and the splash screen do. */
    private void request(final String caller) {
        // Each answer is stored as the caller's name plus the latitude or "unavailable", so order
        // and content are checked in one list comparison.
        CurrentLocationService.requestLocation(app, caller, new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                answers.add(caller + " " + location.getLatitude());
            }

            @Override
            public void onUnavailable() {
                answers.add(caller + " unavailable");
            }
        });
    }

    private boolean gpsAsked() {
        return !locationManager().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
    }

    @Test
    public void firstAccurateFixAnswersEveryCaller() throws Exception {
        request("list");
        request("route");
        // Both callers are waiting before the GPS is asked; Host.until fails the test if it never
        // is.
        assertTrue(Host.until(this::gpsAsked));
        // The fix with 200 as its third argument answers no one; the one with 20 answers both
        // callers, in request order, with its latitude 54.2.
        Host.fix(54.1, 37.6, 200, 0);
        Host.step();
        assertTrue(answers.isEmpty());
        Host.fix(54.2, 37.6, 20, 0);
        Host.step();
        assertEquals(List.of("list 54.2", "route 54.2"), answers);
        // One more step lets the service drop its GPS request after answering.
        Host.step();
        assertFalse(gpsAsked());
    }

    @Test
    public void timeoutFallsBackToTheLastKnownLocationThenToUnavailable() throws Exception {
        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lastKnown(54.3));
        request("list");
        // No fix is ever given, so the answer comes after the wait, carrying the last known
        // latitude 54.3.
        assertTrue(Host.until(() -> !answers.isEmpty()));
        assertEquals(List.of("list 54.3"), answers);

        // With no last known location left, the next caller is answered as unavailable.
        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        Host.step();
        request("map");
        assertTrue(Host.until(() -> answers.size() == 2));
        assertEquals("map unavailable", answers.get(1));
        Host.step();
        assertFalse(gpsAsked());
    }
}
