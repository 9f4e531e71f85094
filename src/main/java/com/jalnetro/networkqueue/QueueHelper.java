/*
 * Static entry points for the queue: saving a command and starting the service, waking the
 * service, and setting a repeating alarm that sends a broadcast to AutoStartServiceReceiver.
 */
package com.jalnetro.networkqueue;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDao;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDto;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandsStatusValue;
import com.jalnetro.networkqueue.networkCommands.NetworkCommand;
import com.jalnetro.networkqueue.receiver.AutoStartServiceReceiver;
import com.jalnetro.networkqueue.util.NetworkLog;

/**
 * Class with static methods of facade.
 */
public class QueueHelper {
    private static final String TAG = QueueHelper.class.getSimpleName();

    /**
     * Add command to synchronized FIFO queue and start the queue service
     */
    public static void putCommandToQueue(Context context, NetworkCommand networkCommand) {
        NetworkLog.logTrace();
        // The command's rightNowInUi hook runs on the caller's thread before the command is stored
        // or the service is started.
        networkCommand.rightNowInUi(context);
        ContentResolver contentResolver = context.getContentResolver();

        // SAVE COMMAND TO DB
        NetworkCommandDto dto = new NetworkCommandDto();
        dto.setNetworkCommand(networkCommand);
        dto.setTimestamp(System.currentTimeMillis());
        // New rows get the current time and status NEW; the service later sets RUNNING, and its
        // callback deletes the row or sets ERROR.
        dto.setStatus(NetworkCommandsStatusValue.NEW);

        NetworkCommandDao dao = NetworkCommandDao.getInstance();
        dao.saveCommand(contentResolver, dto);
        NetworkQueueService.startQueueService(context);
    }

    /**
     * Set timer for wake up
     */
    public static void schedulePeriodicWakeUp(Context context) {
        NetworkLog.logTrace();
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AutoStartServiceReceiver.class);
        intent.setAction("PERIODIC_WAKE_UP_ACTION");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling the matching PendingIntent first leaves a single alarm however often this is
        // called.
        alarmManager.cancel(operation);
        // The first trigger is now, then every 600000 ms; RTC_WAKEUP wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 600000L, operation); // every 10 minutes
    }

    /**
     * Wake up service
     */
    public static void wakeUpService(Context context) {
        NetworkLog.logTrace();
        NetworkQueueService.startQueueService(context);
    }
}
