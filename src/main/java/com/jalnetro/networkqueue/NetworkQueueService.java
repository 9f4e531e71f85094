/*
 * Runs queued commands one at a time in a started Android service. onStartCommand decides from the
 * intent's action whether to stop, start or resume; executeLastTaskOrStopService then takes the
 * first stored command, marks it RUNNING and hands it to an AsyncTaskManager with an
 * ExecuteLastTaskCallback, which calls back here to delete the row and fetch the next one. The
 * chain ends when the table holds no command and the service stops itself. The isRunning flag
 * keeps new start intents from launching a second chain while one is active.
 */
package com.jalnetro.networkqueue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDao;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDto;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandsStatusValue;
import com.jalnetro.networkqueue.networkCommands.NetworkCommand;
import com.jalnetro.networkqueue.tasks.AsyncTaskManager;
import com.jalnetro.networkqueue.tasks.NetworkCommandTask;
import com.jalnetro.networkqueue.util.NetworkLog;

/**
 * Service that covers the queue
 */
public class NetworkQueueService extends Service {
    static final String TAG = NetworkQueueService.class.getSimpleName();

    private static final String ACTION_KEY = "ACTION_KEY";
    private static final String ACTION_START_SERVICE = "ACTION_START_SERVICE";
    private static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
    public static final String ACTION_CONNECTION_ESTABLISHED = "ACTION_CONNECTION_ESTABLISHED";

    /**
     * Set only by a start action on this instance; a fresh instance created by a connection intent
     * alone therefore does nothing.
     */
    private Boolean serviceStarted = false;
    /**
     * Cleared only in onDestroy, so intents that arrive while the chain runs, or after stopSelf
     * but before destruction, are ignored.
     */
    private Boolean isRunning = false;
    private AsyncTaskManager executor;

    public static void startQueueService(Context context) {
        NetworkLog.logTrace();
        Intent intent = new Intent(context, NetworkQueueService.class);
        intent.putExtra(ACTION_KEY, ACTION_START_SERVICE);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        NetworkLog.logTrace();
        super.onCreate();
        executor = new AsyncTaskManager();
        // Tasks run against this service as their context until onDestroy detaches it.
        executor.attachContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkLog.logTrace();
        Bundle extra = intent.getExtras();
        String action = extra.getString(ACTION_KEY);

        // A stop action is handled even while a command runs, and clearing serviceStarted makes
        // later connection intents do nothing.
        if (ACTION_STOP_SERVICE.equals(action)) {
            serviceStarted = false;
            stopSelf();
        } else if (!isRunning) {
            if (ACTION_START_SERVICE.equals(action)) {
                serviceStarted = true;
                isRunning = true;

                executeLastTaskOrStopService();
            } else if (ACTION_CONNECTION_ESTABLISHED.equals(action) && serviceStarted) {
                isRunning = true;

                executeLastTaskOrStopService();
            }
        }

        return Service.START_NOT_STICKY; // not restarted by the system after being killed
    }

    /**
     * Picks the last command from db and executes it, or stops the service if there is none
     */
    final void executeLastTaskOrStopService() {
        NetworkCommandDto dto;
        NetworkCommand networkCommand;

        // Loops past rows whose stored command comes back null, deleting each one, until a usable
        // command or an empty table is found.
        while (true) {
            NetworkCommandDao dao = NetworkCommandDao.getInstance();
            dto = dao.getFirstCommand(getContentResolver());
            if (dto == null) {
                NetworkLog.logTrace();
                stopSelf();
                return;
            } else {
                networkCommand = dto.getNetworkCommand();
                NetworkLog.logTrace();
            }
            if (networkCommand != null) {
                //exit from loop and continue if we have command
                break;
            } else {
                removeCommandFromDbIfExists(dto);
            }
        }

        NetworkCommandDao dao = NetworkCommandDao.getInstance();
        // Marked RUNNING before the task starts; the callback later deletes the row or sets it to
        // ERROR.
        dao.updateStatus(getContentResolver(), dto, NetworkCommandsStatusValue.RUNNING);

        executor.execute(new NetworkCommandTask(networkCommand), new ExecuteLastTaskCallback(this, dto));
    }

    @Override
    public void onDestroy() {
        NetworkLog.logTrace();
        super.onDestroy();
        executor.detachContext();
        isRunning = false;
    }

    /**
     * Removes command that was called from db by id
     */
    void removeCommandFromDbIfExists(NetworkCommandDto dto) {
        NetworkLog.logTrace();

        NetworkCommandDao dao = NetworkCommandDao.getInstance();
        dao.deleteCommand(getContentResolver(), dto);
    }
}
