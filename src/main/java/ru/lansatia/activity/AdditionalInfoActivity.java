/*
 * Shows the details of one task, identified by a server id taken from the launching intent, and
 * lets the user act on it: open a route, the map or the chat, call or text the client, change the
 * delivery window, or change the task's status. Four loaders, with ids 0, 1, 2 and 573, fill the
 * distance-view task, products, phones and task-history cursors. Each result closes and replaces
 * the cursor held for its slot, then rebinds the view. User actions arrive through
 * AdditionalInfoCallbacks, and most of them become commands put on the network queue through
 * QueueHelper. Most handlers read the task row from distanceTaskCursor, so they depend on loader 0
 * having delivered it.
 */
package ru.lansatia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalnetro.networkqueue.QueueHelper;
import com.jalnetro.networkqueue.tasks.AsyncTaskManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.lansatia.R;
import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.db.table.phones.PhonesCursor;
import ru.lansatia.db.table.phones.PhonesTable;
import ru.lansatia.db.table.products.ProductsCursor;
import ru.lansatia.db.table.products.ProductsRows;
import ru.lansatia.db.table.products.ProductsTable;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceRepository;
import ru.lansatia.location.TrackingServiceLauncher;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.network.commands.tasks.PutTaskDeliveryTimeCommand;
import ru.lansatia.network.commands.tasks.PutTaskStatusCommand;
import ru.lansatia.util.Dialogs;
import ru.lansatia.util.NavigationUtils;
import ru.lansatia.util.PhoneDialer;
import ru.lansatia.util.PredictionTimeFormatter;
import ru.lansatia.util.TimeSetListener;
import ru.lansatia.util.ToastUtils;
import ru.lansatia.view.activity.AdditionalInfoActivityView;
import ru.lansatia.view.activity.AdditionalInfoCallbacks;

public class AdditionalInfoActivity extends Activity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdditionalInfoCallbacks {

    /**
     * Intent extra keys written by start() and startReadOnly() and read back in onCreate.
     */
    private static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    private static final String EXTRA_IS_EDITABLE_FLAG = "EXTRA_IS_EDITABLE_FLAG";
    public static final String TAG = AdditionalInfoActivity.class.getSimpleName();
    /**
     * Given this activity as its context in onStart and detached again in onStop.
     */
    private AsyncTaskManager networkSubscriber = new AsyncTaskManager();

    /**
     * Comes from the intent and defaults to true when the extra is absent. When false, the
     * read-only auto-close check in onLoadFinished applies.
     */
    private Boolean editable;
    private String taskId;
    private AdditionalInfoActivityView view;

    private PredictionTimeFormatter timeFormatter;

    /**
     * Cursors owned by this activity. Only the load* methods replace them, and those methods close
     * the previous cursor first. All four are null until their loader first reports.
     */
    private PhonesCursor phonesCursor;
    private ProductsCursor productsCursor;
    /**
     * Package-private, and read by the time listeners and action handlers, each of which
     * repositions it with moveToFirst before reading.
     */
    TasksDistanceCursor distanceTaskCursor;
    private TasksCursor oldTaskCursor;

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        // The ids must match the ones passed to initLoader in onCreate and handled in
        // onCreateLoader and onLoaderReset.
        switch (cursorLoader.getId()) {
            case 0:
                loadDistanceTask(cursor);

                // The title is set only when the task row exists. getIsDelivery chooses between
                // the delivery and the plain task name strings, and both format the same name.
                if (distanceTaskCursor.moveToFirst()) {
                    String name;
                    if (!distanceTaskCursor.getIsDelivery())
                        name = getString(R.string.task_name, distanceTaskCursor.getName());
                    else name = getString(R.string.delivery_name, distanceTaskCursor.getName());

                    getActionBar().setTitle(name);
                }
                break;
            case 1:
                loadProducts(cursor);
                break;
            case 2:
                loadPhones(cursor);
                break;

            case 573:
                loadOldTask(cursor);
                break;
        }

        // Runs after every loader result, but acts only once both the history and the distance
        // cursors are loaded and have a first row. For example, if loader 573 reports before
        // loader 0, distanceTaskCursor is still null and the check waits for the next result. When
        // equals reports the two as equal, the read-only screen closes.
        if (!editable && oldTaskCursor != null && distanceTaskCursor != null) {
            if (oldTaskCursor.moveToFirst() && distanceTaskCursor.moveToFirst()) {
                if (oldTaskCursor.equals(distanceTaskCursor)) {
                    finish();
                }
            }
        }

        // Rebinds all three cursors on every result, so the view can receive null for slots that
        // have not loaded yet. The progress indicator is hidden each time.
        view.bind(distanceTaskCursor, productsCursor, oldTaskCursor);
        view.setProgressVisible(false);
    }

    /**
     * Opens the screen in editable mode.
     */
    public static void start(Context ctx, String taskId) {
        final Intent intent = new Intent(ctx, AdditionalInfoActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_IS_EDITABLE_FLAG, true);
        ctx.startActivity(intent);
    }

    /**
     * Opens the same screen with the editable flag false. This hands view.setEditable false and
     * enables the auto-close check.
     */
    public static void startReadOnly(Context ctx, String taskId) {
        final Intent intent = new Intent(ctx, AdditionalInfoActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_IS_EDITABLE_FLAG, false);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null root and given this activity as its callback listener before it
        // becomes the content view.
        view = (AdditionalInfoActivityView) getLayoutInflater()
                .inflate(R.layout.activity_additional_info, null);
        view.setListener(this);
        setContentView(view);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        actionBar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));

        // Pads the action bar home icon with the same dimensions that ChatActivity uses.
        final View homeIcon = findViewById(android.R.id.home);
        homeIcon.setPadding(getResources().getDimensionPixelSize(R.dimen.additional_info_iconpadding_left), 0, getResources().getDimensionPixelSize(R.dimen.additional_info_iconpadding_right), 0);

        timeFormatter = new PredictionTimeFormatter(this);

        // Task ID
        final Bundle args = getIntent().getExtras();
        // Reads getExtras without a null check, so the activity relies on being launched through
        // start() or startReadOnly(), which always put both extras.
        taskId = args.getString(EXTRA_TASK_ID);
        editable = args.getBoolean(EXTRA_IS_EDITABLE_FLAG, true);
        view.setEditable(editable);

        // initLoader reconnects to loaders that already exist after a configuration change instead
        // of querying again, and results come back through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
        getLoaderManager().initLoader(573, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        networkSubscriber.attachContext(this);
    }

    @Override
    protected void onStop() {
        // Cancels location requests tied to this activity, such as the one onRoute makes, before
        // the network subscriber is detached.
        CurrentLocationService.cancelRequests(this);
        networkSubscriber.detachContext();
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {
        // An id that is not handled falls through and returns null.
        Loader<Cursor> cursorLoader = null;
        switch (i) {
            case 0:
                cursorLoader = new TasksDistanceRepository().createLoaderByServerId(this, taskId);
                break;
            case 1:
                cursorLoader = new ProductsTable().createTaskLoader(this, taskId);
                break;
            case 2:
                cursorLoader = new PhonesTable().createTaskLoader(this, taskId);
                break;
            case 573:
                cursorLoader = new TasksHistoryTable().createLoaderForServerId(this, taskId);
        }
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // On reset, null goes to the matching load* method, which closes the held cursor before
        // replacing it. For loader 0 the title is also cleared.
        switch (loader.getId()) {
            case 0:
                loadDistanceTask(null);
                getActionBar().setTitle("");
                break;
            case 1:
                loadProducts(null);
                break;
            case 2:
                loadPhones(null);
                break;
            case 573:
                loadOldTask(null);
                break;
        }
        view.bind(distanceTaskCursor, productsCursor, oldTaskCursor);
        view.setProgressVisible(false);
    }

    /**
     * Null-safe, because the cursor slots start out null.
     */
    private static void closeCursor(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Each load* method follows the same order: close the old wrapper, then wrap the new cursor,
     * so a replaced cursor is not left open.
     */
    private void loadOldTask(final Cursor cursor) {
        closeCursor(oldTaskCursor);
        oldTaskCursor = TasksCursor.from(cursor);
    }

    private void loadDistanceTask(final Cursor cursor) {
        closeCursor(distanceTaskCursor);
        distanceTaskCursor = TasksDistanceCursor.fromCursor(cursor);
    }

    private void loadProducts(final Cursor cursor) {
        closeCursor(productsCursor);
        productsCursor = ProductsCursor.wrap(cursor);
    }

    private void loadPhones(final Cursor cursor) {
        closeCursor(phonesCursor);
        phonesCursor = PhonesCursor.wrap(cursor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_additional, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_chat:
                // The chat is opened with the task id read from the row, and only when that row
                // exists.
                if (distanceTaskCursor != null && distanceTaskCursor.moveToFirst()) {
                    final String taskId = distanceTaskCursor.getTaskId();
                    ChatActivity.start(this, taskId);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void onSetDeliveringTime() {
        final String title = getString(R.string.choise_from_delivering_time);
        // Starts the two-step window change: the "from" picker calls fromTimeListener, which opens
        // the "to" picker, which calls toTimeListener, which queues the command. It reads
        // distanceTaskCursor directly, so the task row must already be loaded.
        Dialogs.showTimePicker(this, title, fromTimeListener, distanceTaskCursor.getTimeFrom());
    }

    @Override
    public final void onRoute() {
        // Requests the device's position asynchronously. On success, a route is shown from that
        // position to the task's coordinates. If no location is available, a toast is shown.
        CurrentLocationService.requestLocation(this, this, new LocationCallback() {
            @Override
            public void onLocation(final Location location) {
                // The cursor can be replaced or reset before the callback fires, so it is checked
                // again here.
                if (distanceTaskCursor != null && distanceTaskCursor.moveToFirst()) {
                    final double lansatiaLatitude = location.getLatitude();
                    final double lansatiaLongitude = location.getLongitude();
                    final double taskLatitude = distanceTaskCursor.getLatitude();
                    final double taskLongitude = distanceTaskCursor.getLongitude();

                    NavigationUtils.showRoute(AdditionalInfoActivity.this, lansatiaLatitude,
                            lansatiaLongitude, taskLatitude, taskLongitude);
                }
            }

            @Override
            public void onUnavailable() {
                ToastUtils.showToast(AdditionalInfoActivity.this, R.string.location_error_toast);
            }
        });
    }

    @Override
    public final void onMap() {
        if (distanceTaskCursor != null && distanceTaskCursor.moveToFirst()) {
            final String taskId = distanceTaskCursor.getTaskId();
            MapActivity.start(this, taskId);
        }
    }

    @Override
    public final void onCall() {
        // Dials only when at least one phone row is loaded. PhoneDialer receives the whole cursor.
        if (phonesCursor != null && phonesCursor.getCount() > 0) {
            PhoneDialer.callPhone(this, phonesCursor);
        }
    }

    @Override
    public final void onSms() {
        if (distanceTaskCursor != null && distanceTaskCursor.moveToFirst()) {
            // The prediction time is an offset from now. For example, 600000 ms formats the moment
            // ten minutes ahead. A value of zero or less uses the pattern without a time.
            final long time = distanceTaskCursor.getPredictionTime();
            final String message;
            if (time > 0) {
                final long predictedTime = System.currentTimeMillis() + time;
                final String timeLeftString = timeFormatter.formatTimeLeft(predictedTime);
                message = getString(R.string.sms_pattern, distanceTaskCursor.getName(), timeLeftString);
            } else {
                message = getString(R.string.sms_pattern_whithout_time, distanceTaskCursor.getName());
            }
            // The message is built even when no phone is loaded, but it is sent only when there is
            // one.
            if (phonesCursor != null && phonesCursor.getCount() > 0) {
                PhoneDialer.sendSms(this, phonesCursor, message);
            }
        }
    }

    @Override
    public final void onRejectClick() {
        // The status dialog gets a listener wrapping this activity, and sendStatusUpdate is public
        // so it can be called from outside.
        Dialogs.showStatusDialog(this, new AdditionalInfoActivityListener(this));
    }

    @Override
    public final void onReturnClick() {
        // Queues status 3 first, then writes NEW_QUANTITY -1 to every product row of the task in
        // one batch.
        sendStatus(3);

        // Resets the position so the loop covers every row. With an empty cursor, moveToFirst
        // leaves it after the last row, so the loop is skipped and an empty batch is applied.
        productsCursor.moveToFirst();

        final ProductsTable productsTable = new ProductsTable();
        final ArrayList<ContentProviderOperation> taskOperations = new ArrayList<ContentProviderOperation>();
        while (!productsCursor.isAfterLast()) {
            final String productId = productsCursor.getServerId();
            final ContentProviderOperation operation = productsTable.newUpdateOperation()
                    .withSelection(TasksRows.SERVER_ID.getName() + " = ?",
                            new String[]{productId})
                    .withValue(ProductsRows.NEW_QUANTITY.getName(), -1).build();
            taskOperations.add(operation);
            productsCursor.moveToNext();
        }
        LansatiaContentProvider.applyBatch(getContentResolver(), taskOperations);
    }

    @Override
    public final void onPartiallyClick() {
        // Hands the task id and name to the partial-delivery screen and closes this one.
        PartiallyDeliveringActivity.start(this, distanceTaskCursor.getTaskId(), distanceTaskCursor.getName());
        finish();
    }

    @Override
    public final void onFinishClick() {
        // Queues status 5, then closes the screen at once without waiting for the command to
        // finish.
        sendStatus(5);
        finish();
    }

    @Override
    public final void onAcceptChangesClick() {
        // Status 3 is queued only for task types 0, 1 and 2. The history copy and finish() run for
        // every type.
        if (distanceTaskCursor != null && (distanceTaskCursor.getType() == 1 || distanceTaskCursor.getType() == 2
                || distanceTaskCursor.getType() == 0)) {
            QueueHelper.putCommandToQueue(this, new PutTaskStatusCommand(this, taskId, 3));
        }
        // Copies the task's rows into the history table, which is the table loader 573 reads.
        new TasksHistoryTable().copyRowsForServerId(taskId, getContentResolver());
        finish();
    }

    /**
     * Second step of the window change. It takes today's date at the picked hour and minute, with
     * seconds and milliseconds zeroed. For example, 14:30 becomes today 14:30:00.000 in epoch
     * milliseconds.
     */
    final TimeSetListener toTimeListener = new TimeSetListener() {
        @Override
        public final void onTimeSet(int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (distanceTaskCursor != null && distanceTaskCursor.moveToFirst()) {
                toTime = cal.getTimeInMillis() > 0 ? cal.getTimeInMillis() : distanceTaskCursor.getTimeTo();
                // Rejects a window whose start is after its end, but equal times pass. For
                // example, from 15:00 to 14:00 shows the error toast and queues nothing.
                if (fromTime > toTime) {
                    ToastUtils.showToast(AdditionalInfoActivity.this, R.string.delivery_time_error);
                    return;
                }
                QueueHelper.putCommandToQueue(AdditionalInfoActivity.this, new PutTaskDeliveryTimeCommand(AdditionalInfoActivity.this, distanceTaskCursor.getTaskId(), fromTime, toTime));
            } else {
                ToastUtils.showToast(AdditionalInfoActivity.this, R.string.delivery_task_error);
            }
        }
    };

    /**
     * Shared by the two listeners. fromTimeListener sets fromTime before it opens the second
     * picker, and toTimeListener then compares it with toTime.
     */
    long fromTime;
    long toTime;
    final TimeSetListener fromTimeListener = new TimeSetListener() {
        @Override
        public final void onTimeSet(int hourOfDay, int minute) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (distanceTaskCursor != null && distanceTaskCursor.moveToFirst()) {
                // Falls back to the task's stored start time only when the computed millis are not
                // positive. The second picker opens preset to the task's current end time.
                fromTime = cal.getTimeInMillis() > 0 ? cal.getTimeInMillis() : distanceTaskCursor.getTimeFrom();
                String title = getString(R.string.choise_to_delivering_time);
                Dialogs.showTimePicker(AdditionalInfoActivity.this, title, toTimeListener, distanceTaskCursor.getTimeTo());
                // Records the current location under the tag "change_time" when the first step
                // completes.
                TrackingServiceLauncher.saveLocation(AdditionalInfoActivity.this, "change_time");
            } else {
                ToastUtils.showToast(AdditionalInfoActivity.this, R.string.delivery_task_error);
            }
        }
    };

    /**
     * Shows progress and queues a status change that carries a reason, a comment and a
     * client-notification flag. The task id is read from distanceTaskCursor at its current
     * position.
     */
    public void sendStatusUpdate(String reason, String comment, Boolean notifyClient) {
        view.setProgressVisible(true);
        QueueHelper.putCommandToQueue(this, new PutTaskStatusCommand(AdditionalInfoActivity.this, distanceTaskCursor.getTaskId(), reason, comment, notifyClient));
    }

    /**
     * Numeric status variant used by onReturnClick with 3 and by onFinishClick with 5. It also
     * turns the progress indicator on.
     */
    private void sendStatus(final int status) {
        view.setProgressVisible(true);
        QueueHelper.putCommandToQueue(this, new PutTaskStatusCommand(AdditionalInfoActivity.this, distanceTaskCursor.getTaskId(), status));
    }
}
