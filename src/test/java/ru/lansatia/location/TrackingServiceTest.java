/*
 * Runs the tracking service end to end through the host. Each test logs in so the main screen
 * starts tracking. It then drives the run with simulated time on the main looper, GPS fixes, GNSS
 * status and battery broadcasts. Finally it checks what the company server received, as positions
 * or task states, and which fastest intervals the passive provider was asked for. The static
 * helpers track, fixAfter, posted and passiveIntervals read the running application's shadow
 * location manager or the given server, so they keep no state of their own. setUp starts the host
 * before both servers, and tearDown stops the servers after every test.
 */
package ru.lansatia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.lansatia.Host;
import ru.lansatia.activity.MainActivity;
import ru.lansatia.db.table.phones.PhonesTable;
import ru.lansatia.util.PhoneDialer;
import standin.CompanyServer;
import standin.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
    private Application app;
    private CompanyServer server;
    /**
     * No test reads this field; it is kept so tearDown can stop the server it started.
     */
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
        directions = DirectionsServer.start(DirectionsServer.PORT); // the main screen's arrival predictions
    }

    @After
    public void tearDown() {
        server.stop();
        directions.stop();
    }

    /**
     * Reached through RuntimeEnvironment rather than the app field, so the static helpers can use
     * it without a test instance.
     */
    public static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** The fastest intervals asked of the passive provider (tracking, activity recognition, geofences). */
    public static List<Long> passiveIntervals() {
        // Several components register passive requests, so callers test membership rather than
        // equality; the list is empty when no request is registered, which the stop test checks.
        List<Long> intervals = new ArrayList<>();
        for (android.location.LocationRequest request : locationManager().getLocationRequests(LocationManager.PASSIVE_PROVIDER)) {
            intervals.add(request.getMinUpdateIntervalMillis());
        }
        return intervals;
    }

    /** Logs in; the main screen starts tracking, at the walk interval (1 to 3 minutes) while the activity is unknown. */
    public static MainActivity track(CompanyServer server) throws Exception {
        MainActivity main = Host.login(server);
        // 60000 ms is the 1-minute lower bound of the walk interval; Host.until gives false if it
        // never appears, failing the assertion.
        assertTrue(Host.until(() -> passiveIntervals().contains(60000L)));
        return main;
    }

    /** Minutes pass (as the tracking request's fastest interval asks), then the GPS gives a fix. */
    public static void fixAfter(int minutes, double latitude, double longitude, float speed) throws Exception {
        // Idling the main looper for the span runs the tasks posted to it that fall due within it,
        // before the fix is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        Host.fix(latitude, longitude, 10, speed);
        // A step after the fix lets the delivered location be handled before the caller checks
        // anything.
        Host.step();
    }

    public static JSONObject posted(CompanyServer server, int count) throws Exception {
        // Waits for at least count positions, then asserts exactly count, so an extra post fails
        // the test; returns the newest one, at index count - 1.
        assertTrue(Host.until(() -> server.positions().size() >= count));
        assertEquals(count, server.positions().size());
        return server.positions().get(count - 1);
    }

    private void battery(int level, int plugged) {
        // Scale 100 makes the level a percentage; plugged 0 means on battery, and a
        // BATTERY_PLUGGED_ value means external power.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void mainScreenStartsTrackingAndEachFixIsPostedWithThePhoneState() throws Exception {
        track(server);
        // The first fix has no earlier location to measure from, so no distance field; 80 is the
        // battery level expected when no battery broadcast has been sent.
        fixAfter(0, 54.2, 37.6, 0);
        JSONObject first = posted(server, 1);
        assertEquals(54.2, first.getDouble("latitude"), 1e-9);
        assertEquals(37.6, first.getDouble("longitude"), 1e-9);
        assertEquals("gps", first.getString("provider"));
        assertEquals(80, first.getInt("batteryLevelPrs"));
        assertTrue(first.getBoolean("isGpsEnabled"));
        assertFalse(first.has("distanceFromLastLocation"));

        // The GPS runs a while and sees three satellites.
        locationManager().simulateGnssStatusStarted();
        locationManager().simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 10, 20, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 10, 20, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 10, 20, true, true, true, false, 0, false, 0).build());
        // Start then stop makes exactly one worked period, whose two ends are checked below.
        locationManager().simulateGnssStatusStopped();
        // 0.009 degrees of latitude is about 0.009 × 111.2 km ≈ 1001 m, hence the expected 1000 m
        // with a 5 m tolerance.
        fixAfter(5, 54.209, 37.6, 0);
        JSONObject second = posted(server, 2);
        assertEquals(1000, second.getDouble("distanceFromLastLocation"), 5);
        assertEquals(3, second.getInt("gpsSatelliteCount"));
        JSONArray periods = second.getJSONArray("gpsWorkedPeriods");
        assertEquals(1, periods.length());
        // A time beginning with 1970 would be a zero timestamp; both the start and the end of the
        // period must be real times.
        assertFalse(periods.getJSONArray(0).getString(0).startsWith("1970"));
        assertFalse(periods.getJSONArray(0).getString(1).startsWith("1970"));
    }

    @Test
    public void intervalsFollowTheGpsOptionsTheBatteryAndTheActivity() throws Exception {
        track(server);
        battery(20, 0);
        Host.step();
        // On battery at 20 % but with the activity still unknown, the walk interval's 60000 ms
        // stays.
        assertTrue(passiveIntervals().contains(60000L));

        // Driving on battery at 20 %: the battery interval (2 to 5 minutes) stretched twice.
        fixAfter(0, 54.2, 37.6, 15);
        // Speed 15 marks the courier as driving: the battery interval's 2-minute lower bound
        // doubled gives 240000 ms, which replaces the 60000 ms request.
        assertTrue(Host.until(() -> passiveIntervals().contains(240000L)));
        assertFalse(passiveIntervals().contains(60000L));
        // Four minutes on, a fix 0.05 degrees further north is the second post, and it carries the
        // driving status.
        fixAfter(4, 54.25, 37.6, 15);
        assertEquals("IN_VEHICLE", posted(server, 2).getString("userStatus"));

        // On the charger: the external power interval, 1 to 2 minutes.
        battery(20, BatteryManager.BATTERY_PLUGGED_AC);
        // On external power the stretch no longer applies: 60000 ms is that interval's 1-minute
        // lower bound.
        assertTrue(Host.until(() -> passiveIntervals().contains(60000L)));
        assertFalse(passiveIntervals().contains(240000L));
    }

    @Test
    public void idleHeartbeatGoesOutAfterTheOptionsSilence() throws Exception {
        track(server);
        fixAfter(0, 54.2, 37.6, 0);
        posted(server, 1);
        // Nine silent minutes after the first post must send nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        Host.step();
        assertEquals(1, server.positions().size());

        // The tenth minute brings the heartbeat: it carries the phone state, here battery 80, but
        // no coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        JSONObject heartbeat = posted(server, 2);
        assertFalse(heartbeat.has("latitude"));
        assertEquals(80, heartbeat.getInt("batteryLevelPrs"));
    }

    @Test
    public void callingTheCustomerForcesASendWithItsReason() throws Exception {
        MainActivity main = track(server);
        fixAfter(0, 54.2, 37.6, 0);
        posted(server, 1);

        // Dialing the phones stored for task t101 forces a post with no new GPS fix, so it carries
        // the last fix's latitude together with the reason.
        PhoneDialer.callPhone(main, new PhonesTable().queryByTaskId(app.getContentResolver(), "t101"));
        JSONObject forced = posted(server, 2);
        assertEquals("call", forced.getString("absenceReason"));
        assertEquals(54.2, forced.getDouble("latitude"), 1e-9);
    }

    @Test
    public void stopRemovesTheUpdatesAndEndsTheService() throws Exception {
        track(server);
        fixAfter(0, 54.2, 37.6, 0);
        posted(server, 1);

        TrackingServiceLauncher.stop(app);
        Host.step();
        Host.step();
        // Once stopped, no passive request remains, and a fix 15 minutes later must not be posted.
        assertTrue(passiveIntervals().isEmpty());
        fixAfter(15, 54.25, 37.6, 0);
        // The wait's result is ignored because it is expected to time out; the count is checked
        // next.
        Host.until(() -> server.positions().size() > 1);
        assertEquals(1, server.positions().size());
    }

    @Test
    public void arrivingAtATaskInProgressSendsState7() throws Exception {
        // t101 and t102 are set in progress (state 3); t103 keeps the state the server gives it, 2
        // per the last assertion.
        for (String id : new String[]{"t101", "t102"}) {
            server.putTask(server.task(id).put("state", new JSONArray("[3]")));
        }
        track(server);
        // A first fix away from every task, then one at t103 and one at t101, five minutes apart.
        fixAfter(0, 54.0, 37.0, 0);
        fixAfter(5, 54.1905, 37.642, 0); // at t103, which is not in progress
        fixAfter(5, 54.2001, 37.6205, 0); // at t101
        // Only arriving at an in-progress task raises it to 7: t102 was never reached, and t103
        // was not in progress.
        assertTrue(Host.until(() -> taskState("t101") == 7));
        assertEquals(3, taskState("t102"));
        assertEquals(2, taskState("t103"));
    }

    @Test
    public void aTasksLoadWithoutACursorLeavesTheGeofencesAlone() {
        // The service is created but not started, and the load is completed by hand with a null
        // cursor; the geofence collection must stay empty.
        ServiceController<TrackingService> controller = Robolectric.buildService(TrackingService.class).create();
        controller.get().onLoadComplete(controller.get().tasksLoader, null);
        assertTrue(controller.get().geofences.isEmpty());
        // Destroying runs the service's onDestroy before the test ends.
        controller.destroy();
    }

    private int taskState(String id) {
        // Turns a checked exception from the server query into an unchecked one, so callers,
        // including the Host.until conditions, need not handle it.
        try {
            return server.taskState(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
