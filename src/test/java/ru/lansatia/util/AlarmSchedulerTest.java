/*
 * Checks that once tracking is set up with track, the app keeps daily alarms that start
 * TrackingService two hours before the company's delivery hours and stop it an hour after them.
 * The test also fires both alarms and checks that they stop and restart location updates.
 * Host.start readies the app before the servers start on their fixed ports, and both servers stop
 * after each test. The tracking helpers come from TrackingServiceTest.
 */
package ru.lansatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.lansatia.location.TrackingServiceTest.fixAfter;
import static ru.lansatia.location.TrackingServiceTest.passiveIntervals;
import static ru.lansatia.location.TrackingServiceTest.posted;
import static ru.lansatia.location.TrackingServiceTest.track;

import android.app.AlarmManager;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import ru.lansatia.Host;
import ru.lansatia.location.TrackingService;
import standin.CompanyServer;
import standin.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private CompanyServer server;
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
        directions = DirectionsServer.start(DirectionsServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
        directions.stop();
    }

    /** The alarm repeats daily at the hour given, its next time within the coming day. */
    private static ScheduledAlarm daily(String action, int hour) {
        // The trigger must fall on the hour and less than a day ahead. It may also lie up to an
        // hour in the past: an alarm at 07:00 checked at 07:30 still passes.
        ScheduledAlarm alarm = Host.alarm(action);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        DateTime time = new DateTime(alarm.triggerAtTime);
        assertEquals(hour, time.getHourOfDay());
        assertEquals(0, time.getMinuteOfHour());
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() < AlarmManager.INTERVAL_DAY);
        assertTrue(System.currentTimeMillis() - alarm.triggerAtTime < AlarmManager.INTERVAL_HOUR);
        return alarm;
    }

    @Test
    public void trackingStartsTwoHoursBeforeDeliveriesAndStopsAnHourAfter() throws Exception {
        track(server); // the company delivers from 09:00 to 21:00
        ScheduledAlarm start = daily(TrackingService.ACTION_START_SERVICE, 7);
        ScheduledAlarm stop = daily(TrackingService.ACTION_STOP_SERVICE, 22);

        Host.fire(stop);
        // After the stop alarm no passive location updates remain, and after the start alarm one
        // runs every 60000 ms.
        assertTrue(Host.until(() -> passiveIntervals().isEmpty()));
        Host.fire(start);
        assertTrue(Host.until(() -> passiveIntervals().contains(60000L)));
        fixAfter(0, 54.2, 37.6, 0);
        // The first position posted to the server carries the fix's latitude 54.2.
        assertEquals(54.2, posted(server, 1).getDouble("latitude"), 1e-9);
    }
}
