/*
 * Checks the periodic wake-up path from end to end: the alarm is scheduled to repeat every 600000
 * ms (ten minutes), and firing it makes the receiver start NetworkQueueService.
 */
package com.jalnetro.networkqueue.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnetro.networkqueue.NetworkQueueService;
import com.jalnetro.networkqueue.QueueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import ru.lansatia.Host;

@RunWith(RobolectricTestRunner.class)
public class AutoStartServiceReceiverTest {
    @Test
    public void periodicWakeUpAlarmStartsTheQueue() throws Exception {
        Application app = Host.start();
        QueueHelper.schedulePeriodicWakeUp(app); // as the main screen does
        ScheduledAlarm wakeUp = Host.alarm("PERIODIC_WAKE_UP_ACTION");
        assertEquals(600000L, wakeUp.interval);

        Host.fire(wakeUp);
        // The alarm's broadcast is delivered on the main looper, so the looper must be idled
        // before the started service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkQueueService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
