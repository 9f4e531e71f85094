/*
 * Arms a wake-up alarm 20 seconds after connectivity goes from absent to present, firing a
 * save-location pending intent, and cancels that alarm whenever a broadcast finds no connection.
 */
package ru.lansatia.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetro.networkqueue.util.ConnectivityChecker;

import ru.lansatia.location.TrackingServiceLauncher;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so the previous state survives across receiver instances while the process lives;
     * starting at false means the first connected broadcast arms the alarm.
     */
    private static Boolean wasConnected = false;
    private static PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (alarmIntent == null) {
            alarmIntent = TrackingServiceLauncher.getSaveLocationPendingIntent(context, "connection established");
        }

        Boolean isConnected = ConnectivityChecker.isConnected(context);
        if (!isConnected) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        }

        if (!wasConnected && isConnected) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000, alarmIntent);
        }

        wasConnected = isConnected;
    }

}
