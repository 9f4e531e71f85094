/*
 * Shows a floating overlay window telling the courier about tasks not yet seen: new tasks, whose
 * ids are absent from the viewed-tasks history, and changed ones, whose current rows differ from
 * their history copy. Action 0 prunes the history to the tasks now stored, counts new and changed
 * tasks, picks one of three views, adds it over other apps and starts SoundService; with nothing
 * to show it sends itself action 1, which stops the service. Each view's listener records the
 * shown tasks in the history, may queue a status change or open IncomingTasksActivity, then stops
 * the service, whose onDestroy removes the overlay, stops the sound and closes currentCursor.
 */
package ru.lansatia.notification;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.jalnetro.networkqueue.QueueHelper;

import java.util.ArrayList;

import ru.lansatia.activity.IncomingTasksActivity;
import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.network.commands.tasks.PutTaskStatusCommand;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.util.TaskTitles;
import ru.lansatia.view.notification.NotificationChangedSingleTaskView;
import ru.lansatia.view.notification.NotificationListener;
import ru.lansatia.view.notification.NotificationNewSingleTaskView;
import ru.lansatia.view.notification.NotificationTasksView;

public class NotificationOverlayService extends Service {
    private static final String TAG = NotificationOverlayService.class.getSimpleName();

    /**
     * The view currently added to the window manager, or null; removeOverlay clears it and
     * OverlayListener drags it.
     */
    View overlayView;
    /**
     * Kept so OverlayListener can move the window by changing x and y and calling
     * updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;

    /** Cursor of the current notification */
    TasksCursor currentCursor;

    /**
     * Listener for a single new task: it writes the shown row to the history, then queues a
     * PutTaskStatusCommand with state 3 for every id from queryByTypes (skipped when there are
     * none), and stops.
     */
    private NotificationListener newTaskListener = new OverlayListener(this) {
        @Override
        public void onAccept() {
            new TasksHistoryTable().insertCursorRows(currentCursor, getContentResolver());
            TasksCursor tasksCursor = new TasksQuery().queryByTypes(getContentResolver());
            ArrayList<String> taskIds = TaskTitles.getAllTaskIds(tasksCursor);
            if (!taskIds.isEmpty()) {
                QueueHelper.putCommandToQueue(NotificationOverlayService.this,
                        new PutTaskStatusCommand(NotificationOverlayService.this, taskIds, 3));
            }
            // The local query cursor is closed here, while currentCursor stays open until
            // onDestroy.
            tasksCursor.close();
            // stopSelf leads to onDestroy, which removes the overlay and releases currentCursor.
            stopSelf();
        }

        @Override
        public void onShowChanges() {
            IncomingTasksActivity.start(NotificationOverlayService.this);
            stopSelf();
        }
    };

    /**
     * Listener for a single changed task: accepting only records it in the history and sends no
     * status request.
     */
    private NotificationListener changedTaskListener = new OverlayListener(this) {
        @Override
        public void onAccept() {
            new TasksHistoryTable().insertCursorRows(currentCursor, getContentResolver());
            stopSelf();
        }

        @Override
        public void onShowChanges() {
            IncomingTasksActivity.start(NotificationOverlayService.this);
            stopSelf();
        }
    };

    /**
     * Listener for the merged view, with the same steps as newTaskListener applied to the merged
     * rows.
     */
    private NotificationListener tasksListener = new OverlayListener(this) {
        @Override
        public void onAccept() {
            new TasksHistoryTable().insertCursorRows(currentCursor, getContentResolver());
            TasksCursor tasksCursor = new TasksQuery().queryByTypes(getContentResolver());
            ArrayList<String> taskIds = TaskTitles.getAllTaskIds(tasksCursor);
            if (!taskIds.isEmpty()) {
                QueueHelper.putCommandToQueue(NotificationOverlayService.this, new PutTaskStatusCommand(NotificationOverlayService.this, taskIds, 3));
            }
            tasksCursor.close();
            stopSelf();
        }

        @Override
        public void onShowChanges() {
            IncomingTasksActivity.start(NotificationOverlayService.this);
            stopSelf();
        }
    };

    /**
     * Has the same steps as changedTaskListener.
     */
    private NotificationListener dismissListener = new OverlayListener(this) {
        @Override
        public void onAccept() {
            new TasksHistoryTable().insertCursorRows(currentCursor, getContentResolver());
            stopSelf();
        }

        @Override
        public void onShowChanges() {
            IncomingTasksActivity.start(NotificationOverlayService.this);
            stopSelf();
        }
    };

    /**
     * Action 0 asks for the overlay to be rebuilt; calling this again while an overlay is shown
     * replaces the old view.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationOverlayService.class);
        intent.putExtra("EXTRA_ACTION", 0);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults to 0, the build-overlay action, when the extra is missing.
        int action = intent.getIntExtra("EXTRA_ACTION", 0);
        switch (action) {
        case 0:
            // Fetched up front but used only when a view is added at the end.
            WindowManager windowManager = getWindowManager();

            // retrieve tasks
            TasksCursor allCursor = new TasksQuery().queryAll(getContentResolver());
            // Ids of all tasks now stored locally, used to drop history rows for tasks that are
            // gone.
            ArrayList<String> serverIdArray = TaskTitles.getAllTaskIds(allCursor);
            allCursor.close();

            // update the history with the ids of the tasks on the server
            new TasksHistoryTable().deleteExceptServerIds(serverIdArray, getContentResolver());
            // Queried after pruning, so the history ids it compares against belong only to tasks
            // still present.
            TasksCursor newTasksCursor = queryNewTasks(getContentResolver());

            // moveToFirst both checks for rows and positions the cursor on the first one, which
            // the single-task views read. For example, 2 rows give 2, and a null or empty cursor
            // gives 0.
            int newTasksCount = newTasksCursor != null && newTasksCursor.moveToFirst() ?
                    newTasksCursor.getCount() : 0;

            TasksCursor changedTasksCursor = queryChangedTasks(getContentResolver());

            // calculate changes in fresh cursor
            int changedTasksCount = changedTasksCursor != null && changedTasksCursor.moveToFirst() ?
                    changedTasksCursor.getCount() : 0;

            View nextOverlayView = null;
            // Exactly one new task and no changed one: the new cursor becomes currentCursor and
            // the changed cursor, not needed, is closed.
            if (newTasksCount == 1 && changedTasksCount == 0) {
                setCursor(newTasksCursor);
                if (changedTasksCursor != null) changedTasksCursor.close();

                NotificationNewSingleTaskView view = new NotificationNewSingleTaskView(this);
                nextOverlayView = view;

                view.bind(currentCursor);
                view.setListener(newTaskListener);
            } else if (newTasksCount == 0 && changedTasksCount == 1) {
                // Exactly one changed task and no new one: the view shows the viewed history copy
                // beside the current row.
                setCursor(changedTasksCursor);
                if (newTasksCursor != null) newTasksCursor.close();
                // retrieve the row from the history of viewed tasks
                TasksCursor viewedCursor =
                        new TasksHistoryTable().queryRowByServerId(getContentResolver(), currentCursor.getTaskId());
                // The view reads the first row; the history is expected to hold this id, since
                // changed tasks are found from history rows.
                viewedCursor.moveToFirst();

                NotificationChangedSingleTaskView view = new NotificationChangedSingleTaskView(this);
                nextOverlayView = view;

                view.bind(viewedCursor, currentCursor);
                view.setListener(changedTaskListener);
                // Closed right after bind, so only currentCursor stays open while the overlay is
                // shown.
                viewedCursor.close();
            } else if (newTasksCount + changedTasksCount > 0) {
                // more than one new or changed task, or one new and one changed: merge them
                setCursor(mergeTasks(newTasksCursor, changedTasksCursor));

                // This view gets only the two counts, for example 2 new and 1 changed, while
                // currentCursor holds the merged rows that the listener writes to the history.
                NotificationTasksView view = new NotificationTasksView(this);
                nextOverlayView = view;

                view.bind(newTasksCount, changedTasksCount);
                view.setListener(tasksListener);
            } else {
                // no new or changed tasks
                if (changedTasksCursor != null) {
                    changedTasksCursor.close();
                }
                if (newTasksCursor != null) {
                    newTasksCursor.close();
                }
            }

            // No view was built, so action 1 is sent to this service and it stops through
            // onStartCommand.
            if (nextOverlayView == null) {
                Intent serviceIntent = new Intent(this, NotificationOverlayService.class);
                serviceIntent.putExtra("EXTRA_ACTION", 1);
                startService(serviceIntent);
            } else {
                // Removes any overlay left from an earlier start before adding the new one, so
                // only one is on screen.
                removeOverlay();
                overlayView = nextOverlayView;

                // TYPE_PHONE draws above other apps, which needs the overlay permission, and
                // FLAG_NOT_FOCUSABLE leaves key input with the app beneath.
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

                windowManager.addView(overlayView, layoutParams);
                // Sound and vibration go on until removeOverlay calls stopMusic.
                SoundService.startMusic(this);
            }
            // START_REDELIVER_INTENT has the system redeliver this intent if the process is killed
            // before stopSelf, so the overlay is rebuilt.
            return START_REDELIVER_INTENT;
        // Falls through to default after stopSelf, so both cases return START_NOT_STICKY.
        case 1:
            stopSelf();
        default:
            return START_NOT_STICKY;
        }
    }

    /**
     * New tasks: those whose server id the history of viewed tasks doesn't hold. With the changed
     * ones below, this is the one rule of what the courier has not seen yet; the incoming tasks
     * screen loads the same.
     */
    public static TasksCursor queryNewTasks(ContentResolver resolver) {
        // retrieve list of all tasks in the history
        final TasksCursor historyCursor = new TasksHistoryTable().queryAll(resolver);
        // retrieve list of ids of all tasks in the history
        ArrayList<String> serverIdHistoryArray = TaskTitles.getAllTaskIds(historyCursor);

        // retrieve new tasks
        TasksCursor newTasksCursor = new TasksQuery().queryExceptServerIds(serverIdHistoryArray, resolver);
        // The history cursor is needed only for its ids; the returned cursor is the caller's to
        // close.
        historyCursor.close();
        return newTasksCursor;
    }

    /** Changed tasks: viewed ones whose compared fields differ from their last viewed copy. */
    public static TasksCursor queryChangedTasks(ContentResolver resolver) {
        // History rows of viewed tasks that may have changed since they were seen.
        TasksCursor unsyncedRows = new TasksHistoryTable().queryUnsynced(resolver);
        // retrieve the task ids of the unsynced history rows
        ArrayList<String> unviewedTaskIds = TaskTitles.getAllTaskIds(unsyncedRows);
        // query changed in the table header by ids
        TasksCursor possiblyChangedCursor =
                new TasksQuery().queryWithServerIds(unviewedTaskIds, resolver);
        // subtract rows that are not changed, leaving in the rows that are really changed since
        // the last viewing, then calculate diff fields only in changed tasks that have not yet
        // been viewed
        TasksCursor changedTasksCursor =
                TasksCursor.from(CursorUtils.subtractRows(possiblyChangedCursor, unsyncedRows));
        // Both inputs are closed once subtracted, and the caller closes the returned cursor, as
        // onStartCommand and mergeTasks do.
        possiblyChangedCursor.close();
        unsyncedRows.close();
        return changedTasksCursor;
    }

    /** The new tasks, then the changed ones that are not among them; closes both. */
    public static TasksCursor mergeTasks(TasksCursor newTasksCursor, TasksCursor changedTasksCursor) {
        // Changed rows are copied into these same columns, so both cursors are expected to share
        // one column layout.
        MatrixCursor matrixCursor = new MatrixCursor(newTasksCursor.getColumnNames());
        // Both cursors must be non-null; each is walked from its first row whatever its position
        // was.
        newTasksCursor.moveToFirst();
        while (!newTasksCursor.isAfterLast()) {
            CursorUtils.copyRow(newTasksCursor, matrixCursor);
            newTasksCursor.moveToNext();
        }
        changedTasksCursor.moveToFirst();
        // Compare changed tasks with new tasks
        while (!changedTasksCursor.isAfterLast()) {
            boolean isNewTask = false;
            // Rescans all new rows for each changed row, so the cost grows with new times changed.
            newTasksCursor.moveToFirst();
            while (!newTasksCursor.isAfterLast()) {
                // The match is decided by TasksCursor.equals, with both cursors on the rows being
                // compared.
                if (newTasksCursor.equals(changedTasksCursor)) {
                    isNewTask = true;
                    break;
                }
                newTasksCursor.moveToNext();
            }
            // For example, new A and B with changed B and C give A, B, C when equals matches the
            // two B rows.
            if (!isNewTask) {
                // add only if not similar
                CursorUtils.copyRow(changedTasksCursor, matrixCursor);
            }
            changedTasksCursor.moveToNext();
        }
        if (changedTasksCursor != null) {
            changedTasksCursor.close();
        }
        if (newTasksCursor != null) {
            newTasksCursor.close();
        }
        // The caller owns the returned cursor; both inputs are closed by now.
        return TasksCursor.from(matrixCursor);
    }

    /** Close the previous cursor */
    private void setCursor(TasksCursor cursor) {
        // Closes the previous cursor before replacing it, so each start that picks a view releases
        // the last one, and passing null just releases it.
        if (currentCursor != null) {
            currentCursor.close();
        }
        currentCursor = cursor;
    }

    @Override
    public void onDestroy() {
        // The overlay has to leave the window manager before the service ends, and removeOverlay
        // also stops the sound.
        removeOverlay();
        // release current cursor
        setCursor(null);
        super.onDestroy();
    }

    private void removeOverlay() {
        // getParent() is non-null only while the view is attached; otherwise overlayView and the
        // sound are left as they are.
        if (overlayView != null && overlayView.getParent() != null) {
            getWindowManager().removeView(overlayView);
            overlayView = null;
            SoundService.stopMusic(this);
        }
    }

    /**
     * Package-visible so OverlayListener can move the overlay.
     */
    final WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }
}
