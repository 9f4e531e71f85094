/*
 * Tests the broadcast receivers that drive location tracking. A boot-completed broadcast restarts
 * stopped tracking, and a connectivity change schedules or cancels a forced location save. The
 * tests use TrackingServiceTest's helpers to start tracking, feed fixes and read posted locations
 * from the CompanyServer, and a DirectionsServer runs alongside it.
 */
package ru.lansatia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lansatia.location.TrackingServiceTest.fixAfter;
import static ru.lansatia.location.TrackingServiceTest.passiveIntervals;
import static ru.lansatia.location.TrackingServiceTest.posted;
import static ru.lansatia.location.TrackingServiceTest.track;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.lansatia.Host;
import ru.lansatia.location.TrackingService;
import ru.lansatia.location.TrackingServiceLauncher;
import standin.CompanyServer;
import standin.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;
    private CompanyServer server;
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
        directions = DirectionsServer.start(DirectionsServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
        directions.stop();
    }

    @Test
    public void bootStartsTracking() throws Exception {
        track(server);
        // Tracking is stopped, and the test waits until no passive intervals are left, so only the
        // boot broadcast can start it again.
        TrackingServiceLauncher.stop(app);
        assertTrue(Host.until(() -> passiveIntervals().isEmpty()));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A passive request every 60000 ms, one minute, shows that tracking is running again.
        assertTrue(Host.until(() -> passiveIntervals().contains(60000L)));
        fixAfter(0, 54.2, 37.6, 0);
        // The first location posted after the reboot carries the fed latitude, compared within
        // 1e-9.
        assertEquals(54.2, posted(server, 1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void reconnectAlarmSavesALocationAndADisconnectCancelsIt() throws Exception {
        track(server);
        fixAfter(0, 54.2, 37.6, 0);
        // Takes the first posted location here, so the forced save below has to be post number 2.
        posted(server, 1);

        // The network goes away and comes back: a save is due 20 s later.
        network(false);
        // Losing the network schedules nothing on its own; only a reconnect schedules the save.
        assertNull(Host.alarm(TrackingService.ACTION_SAVE_LOCATION_FORCE));
        network(true);
        ScheduledAlarm alarm = Host.alarm(TrackingService.ACTION_SAVE_LOCATION_FORCE);
        // Allows 1000 ms for time spent between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 20000, alarm.triggerAtTime, 1000);
        Host.fire(alarm);
        // Host.fire runs the alarm, and the save it makes is posted with this reason.
        assertEquals("connection established", posted(server, 2).getString("absenceReason"));

        // Lost again before the alarm goes off: no save.
        network(false);
        network(true);
        // A reconnect schedules the save again, and the disconnect that follows must remove it
        // before it fires.
        assertNotNull(Host.alarm(TrackingService.ACTION_SAVE_LOCATION_FORCE));
        network(false);
        assertNull(Host.alarm(TrackingService.ACTION_SAVE_LOCATION_FORCE));
    }

    /** The device's network comes or goes, and the system says so. */
    private void network(boolean connected) throws Exception {
        // A null active network is what the ConnectivityManager shadow reports for a device with
        // no connection; a connected Wi-Fi info stands for a live network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Step after the broadcast, so the receiver and anything it posts have run before the
        // caller checks the alarms.
        Host.step();
    }
}
