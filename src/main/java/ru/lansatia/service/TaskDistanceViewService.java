/*
 * Background service that refreshes the per-task distance rows and then recomputes delivery
 * predictions from a fresh device location. A task update runs on an AsyncTask, applies one
 * content-provider batch and schedules a prediction pass one second later. That pass requests a
 * location and, on success, writes distances and queues the predicted times for upload. Shared
 * Boolean flags record what is scheduled or running, requests arriving mid-run set pending flags
 * that reportStatusAndStop turns into reruns, and the service stops itself only once every flag is
 * clear.
 */
package ru.lansatia.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalnetro.networkqueue.QueueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.lansatia.R;
import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.companyInfo.CompanyInfoCursor;
import ru.lansatia.db.table.companyInfo.CompanyInfoRows;
import ru.lansatia.db.table.companyInfo.CompanyInfoTable;
import ru.lansatia.db.table.distancematrix.DistanceMatrixCursor;
import ru.lansatia.db.table.distancematrix.DistanceMatrixDao;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceBuilder;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceItem;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceRepository;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.requests.tasks.PutPredictionTimeRequest;
import ru.lansatia.util.DebugLog;
import ru.lansatia.util.ToastUtils;

public class TaskDistanceViewService extends Service {
    private static final String EXTRA_ACTION = "EXTRA_ACTION";
    private static final String EXTRA_MESSENGER = "EXTRA_MESSENGER";

    private static final int ACTION_REQUEST_UPDATE = 687;
    private static final int ACTION_REQUEST_PREDICTION_UPDATE = 824;
    private static final int ACTION_QUERY_STATUS = 823;
    private static final int ACTION_REQUEST_STOP = 822;

    /**
     * Reply codes placed in Message.arg1 for the messenger given to queryStatus: STATUS_STOPPED
     * when the service is about to stop itself, STATUS_BUSY otherwise.
     */
    public static final int STATUS_BUSY = 1;
    public static final int STATUS_STOPPED = 2;

    private static final String TAG = TaskDistanceViewService.class.getSimpleName();

    Handler handler;
    /**
     * True from scheduleTaskUpdate until updateTasksRunnable has handed the work to its AsyncTask.
     */
    Boolean updateScheduled = false;
    /**
     * True while a location request is outstanding; set in requestLocation and cleared by either
     * callback of locationListener.
     */
    Boolean locationBusy = false;
    /**
     * Set when a prediction request arrives during a location fetch; the fetched result is then
     * discarded and reportStatusAndStop schedules a fresh pass.
     */
    Boolean restartPending = false;
    Boolean predictionScheduled = false;

    private Boolean isProcessing = false;
    /**
     * Set when a task update arrives during processing; reportStatusAndStop then schedules another
     * update, and updateTaskDistances clears it at its start.
     */
    private Boolean pendingRefresh = false;
    /**
     * Set by a status query and kept, so every later reportStatusAndStop also replies, until a
     * stop request clears it.
     */
    private Messenger replyMessenger;

    /**
     * The distance update runs on an AsyncTask, so updateScheduled is cleared on the main thread
     * before the background work finishes; isProcessing, set here before the task is queued,
     * covers the gap.
     */
    private Runnable updateTasksRunnable = new Runnable() {
        @Override
        public final void run() {
            isProcessing = true;
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object... objects) {
                    TaskDistanceViewService.this.updateTaskDistances();
                    return null;
                }
            }.execute();
            updateScheduled = false;
        }
    };
    /**
     * Starts the location request before clearing predictionScheduled, so locationBusy is already
     * set when the scheduled flag drops and the idle check keeps seeing work.
     */
    private Runnable locationRequestRunnable = new Runnable() {
        @Override
        public final void run() {
            requestLocation();
            handler.removeMessages(ACTION_REQUEST_PREDICTION_UPDATE);
            predictionScheduled = false;
        }
    };
    private LocationCallback locationListener = new LocationCallback() {
        @Override
        public final void onLocation(final Location location) {
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object... objects) {
                    TasksDistanceCursor distanceCursor = TasksDistanceCursor.fromCursor(new TasksDistanceRepository().query(getContentResolver()));
                    DistanceMatrixCursor matrixCursor = DistanceMatrixCursor.wrap(new DistanceMatrixDao().query(getContentResolver()));
                    TasksDistanceBuilder builder = new TasksDistanceBuilder(TaskDistanceViewService.this, distanceCursor, matrixCursor, getDeliveryTime());

                    // A prediction request that came in during the fetch makes this location
                    // stale; the writes are skipped and reportStatusAndStop schedules a new pass
                    // because restartPending is still set.
                    if (!restartPending) {
                        List<TasksDistanceItem> items = builder.buildTaskDistances(TaskDistanceViewService.this, new LatLngSerializable(location));

                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        HashMap<String, Long> deliveryTimes = new HashMap<>();
                        long now = System.currentTimeMillis();
                        for (TasksDistanceItem item : items) {
                            operations.add(item.operation);
                            // Predicted arrival is absolute epoch millis: with now = 1,000,000 and
                            // a duration of 600,000 the task gets 1,600,000; a non-positive
                            // duration is sent as 0.
                            long newDeliveryTime = (item.duration > 0) ? (now + item.duration) : 0;
                            deliveryTimes.put(item.serverId, newDeliveryTime);
                        }
                        LansatiaContentProvider.applyBatch(getContentResolver(), operations);

                        // The upload is queued only when at least one task was built, so an empty
                        // task list sends nothing.
                        if (!deliveryTimes.isEmpty()) {
                            PutPredictionTimeRequest request = new PutPredictionTimeRequest(TaskDistanceViewService.this, deliveryTimes);
                            QueueHelper.putCommandToQueue(TaskDistanceViewService.this, new SimpleNetworkCommand(request));
                        }
                    }

                    distanceCursor.close();
                    matrixCursor.close();

                    // Cleared only after the batch is applied and the cursors are closed; the idle
                    // check in reportStatusAndStop cannot pass while this flag is set.
                    locationBusy = false;
                    reportStatusAndStop();

                    return null;
                }

            }.execute();
        }

        @Override
        public final void onUnavailable() {
            ToastUtils.show(TaskDistanceViewService.this, R.string.location_error_toast);
            locationBusy = false;
            TaskDistanceViewService.this.reportStatusAndStop();
        }
    };

    public static void startTaskUpdate(Context context) {
        Intent intent = new Intent(context, TaskDistanceViewService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_REQUEST_UPDATE);
        context.startService(intent);
    }

    public static void requestPredictionUpdate(Context context) {
        Intent intent = new Intent(context, TaskDistanceViewService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_REQUEST_PREDICTION_UPDATE);
        context.startService(intent);
    }

    public static void queryStatus(Context context, Handler handler) {
        Intent intent = new Intent(context, TaskDistanceViewService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_QUERY_STATUS);
        intent.putExtra(EXTRA_MESSENGER, new Messenger(handler));
        context.startService(intent);
    }

    /**
     * Does not force a stop: it drops the reply messenger, and the service stops only if nothing
     * is scheduled or running.
     */
    public static void requestStop(Context context) {
        Intent intent = new Intent(context, TaskDistanceViewService.class);
        intent.putExtra(EXTRA_ACTION, ACTION_REQUEST_STOP);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        int action = intent.getExtras().getInt(EXTRA_ACTION);
        switch (action) {
            case ACTION_REQUEST_UPDATE:
                // Requests that come in while an update runs collapse into one follow-up run
                // through pendingRefresh.
                if (isProcessing) {
                    pendingRefresh = true;
                } else {
                    scheduleTaskUpdate();
                }
                break;
            case ACTION_REQUEST_PREDICTION_UPDATE:
                if (locationBusy) {
                    restartPending = true;
                } else {
                    schedulePredictionUpdate();
                }
                break;
            case ACTION_REQUEST_STOP:
                replyMessenger = null;
                reportStatusAndStop();
                break;
            case ACTION_QUERY_STATUS:
                replyMessenger = (Messenger) intent.getExtras().get(EXTRA_MESSENGER);
                reportStatusAndStop();
                break;
        }

        // Not sticky: if the process is killed, the system does not recreate the service until
        // another start arrives.
        return START_NOT_STICKY;
    }

    /**
     * Runs after every unit of work and on each stop or status request. Pending flags take
     * priority, pendingRefresh before restartPending, and the service stops only when nothing is
     * pending, scheduled or running.
     */
    final void reportStatusAndStop() {
        Boolean stop = false;

        if (pendingRefresh) {
            scheduleTaskUpdate();
        } else if (restartPending) {
            schedulePredictionUpdate();
        } else if (!predictionScheduled && !updateScheduled && !isProcessing && !locationBusy) {
            stop = true;
        }

        if (replyMessenger != null) {
            Message message = Message.obtain();
            message.arg1 = stop ? STATUS_STOPPED : STATUS_BUSY;
            try {
                replyMessenger.send(message);
            } catch (RemoteException e) {
                DebugLog.log();
                // nobody to send
            }

        }

        if (stop) {
            stopSelf();
        }
    }

    /**
     * Reads the extra delivery time from the first company info row, or 0 when the table is empty;
     * the value goes to TasksDistanceBuilder.
     */
    final long getDeliveryTime() {
        long deliveryTime = 0;

        CompanyInfoCursor companyInfoCursor = CompanyInfoCursor.wrap(new CompanyInfoTable().query(getContentResolver()));
        if (companyInfoCursor.moveToFirst()) {
            deliveryTime = !companyInfoCursor.isClosed() ? companyInfoCursor.getLong(companyInfoCursor.getColumnIndex(CompanyInfoRows.EXTRA_DELIVERY_TIME.getName())) : 0l;
        }
        companyInfoCursor.close();

        return deliveryTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CurrentLocationService.cancelRequests(TaskDistanceViewService.this);
        handler.removeCallbacks(locationRequestRunnable);
        handler.removeCallbacks(updateTasksRunnable);
        handler.removeMessages(ACTION_REQUEST_UPDATE);
        handler.removeMessages(ACTION_REQUEST_PREDICTION_UPDATE);
    }

    /**
     * Posts with zero delay on the main handler after removing any earlier post, so several
     * requests made before it runs collapse into one update.
     */
    private void scheduleTaskUpdate() {
        updateScheduled = true;
        handler.removeCallbacks(updateTasksRunnable);
        handler.postDelayed(updateTasksRunnable, 0);
    }

    /**
     * Reposting restarts the one-second delay, so repeated requests push the location fetch back
     * and end in a single fetch.
     */
    private void schedulePredictionUpdate() {
        handler.removeCallbacks(locationRequestRunnable);
        handler.postDelayed(locationRequestRunnable, 1000);
        predictionScheduled = true;
    }

    /**
     * Synchronized so that two background runs cannot interleave their reads and batch. Delete
     * operations for rows of tasks no longer present and task update operations go into one batch,
     * which is applied after the cursors close and then followed by a prediction pass.
     */
    synchronized final void updateTaskDistances() {
        // Cleared first, so a request arriving during this run sets it again and triggers another
        // pass.
        pendingRefresh = false;
        isProcessing = true;

        TasksCursor tasksCursor = TasksCursor.from(new TasksQuery().query(getContentResolver()));
        TasksDistanceCursor distanceCursor = TasksDistanceCursor.fromCursor(new TasksDistanceRepository().query(getContentResolver()));
        DistanceMatrixCursor matrixCursor = DistanceMatrixCursor.wrap(new DistanceMatrixDao().query(getContentResolver()));

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        new TasksDistanceBuilder(this, distanceCursor, matrixCursor, getDeliveryTime());
        List<String> tasksToSave = TasksDistanceBuilder.collectServerIds(tasksCursor);
        operations.addAll(TasksDistanceBuilder.getRemovedTaskOperations(tasksToSave, distanceCursor));
        operations.addAll(TasksDistanceBuilder.buildDistanceDeleteOperations(tasksToSave, matrixCursor));
        operations.addAll(TasksDistanceBuilder.buildTaskUpdateOperations(tasksCursor, distanceCursor));

        tasksCursor.close();
        distanceCursor.close();
        matrixCursor.close();

        LansatiaContentProvider.applyBatch(getContentResolver(), operations);

        schedulePredictionUpdate();

        isProcessing = false;
        reportStatusAndStop();
    }

    /**
     * Clears restartPending before asking for a location, so only requests arriving after this
     * point make its result stale.
     */
    synchronized final void requestLocation() {
        restartPending = false;
        locationBusy = true;
        CurrentLocationService.requestLocation(this, this, locationListener);
    }
}
