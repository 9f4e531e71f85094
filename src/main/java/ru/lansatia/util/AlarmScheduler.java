package ru.lansatia.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Date;

import org.joda.time.DateTime;

import ru.lansatia.db.table.companyInfo.CompanyInfoCursor;
import ru.lansatia.db.table.companyInfo.CompanyInfoRows;
import ru.lansatia.location.TrackingServiceLauncher;

public final class AlarmScheduler {

    private static void setRepeatingAlarm(AlarmManager alarmManager, PendingIntent intent, long startTime) {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, intent);
    }

    public static void scheduleDeliveryAlarms(Context context, CompanyInfoCursor cursor) {
        // Does nothing for a null or empty cursor. Only the first row is used.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cursor.moveToFirst();

        // A pending intent looked up with true that returns null is treated as no alarm set yet,
        // so existing alarms are not rescheduled.
        if (TrackingServiceLauncher.getStartPendingIntent(context, true) == null) {
            long time = cursor.getLong(cursor.getColumnIndex(CompanyInfoRows.DELIVERY_TIME_FROM.getName()));
            // The start alarm fires at the top of the hour two hours before the delivery window
            // opens. The stop alarm fires one hour after the window closes. Both repeat daily.
            long alarmTime = nextHourMillis(time, -2);
            if (alarmTime > 0) {
                setRepeatingAlarm(alarmManager, TrackingServiceLauncher.getStartPendingIntent(context, false), alarmTime);
            }
        }

        if (TrackingServiceLauncher.getStopPendingIntent(context, true) == null) {
            long time = cursor.getLong(cursor.getColumnIndex(CompanyInfoRows.DELIVERY_TIME_TO.getName()));
            long alarmTime = nextHourMillis(time, 1);
            if (alarmTime > 0) {
                setRepeatingAlarm(alarmManager, TrackingServiceLauncher.getStopPendingIntent(context, false), alarmTime);
            }
        }
    }

    /**
     * Only the hour of the shifted time is used. The result is the next occurrence of that hour at
     * minute 0, today or tomorrow, in the default time zone. For example, at 15:30 a target hour
     * of 9 or 15 gives that hour tomorrow, and a target hour of 16 gives 16:00 today.
     */
    private static long nextHourMillis(Long longDeliveryTime, int delta) {
        Date deliveryTime = new Date(longDeliveryTime);
        DateTime now = DateTime.now();
        DateTime target = new DateTime(deliveryTime).plusHours(delta);

        if (now.getHourOfDay() >= target.getHourOfDay()) {
            now = now.plusDays(1);
        }

        DateTime nextTime = now.withTime(target.getHourOfDay(), 0, 0, 0);
        return nextTime.getMillis();
    }

}
