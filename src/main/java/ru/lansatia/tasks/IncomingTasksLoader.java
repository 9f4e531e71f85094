/*
 * A loader that runs NotificationOverlayService's new-task and changed-task queries on a worker
 * thread, merges them into one Cursor and keeps it until reset. On first start it registers one
 * observer on both the tasks query and the history table, so a change there triggers a reload.
 * Each delivered cursor replaces and closes the previous one.
 */
package ru.lansatia.tasks;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.notification.NotificationOverlayService;

/**
 * Loads the tasks not yet seen, by NotificationOverlayService's rule: new ones, then changed ones.
 * Reloads when tasks or history change.
 */
public class IncomingTasksLoader extends AsyncTaskLoader<Cursor> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;
    private boolean observing;

    public IncomingTasksLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        return NotificationOverlayService.mergeTasks(NotificationOverlayService.queryNewTasks(resolver),
                NotificationOverlayService.queryChangedTasks(resolver));
    }

    @Override
    public void deliverResult(Cursor data) {
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is handed on. It is not closed when
        // onStartLoading redelivers the same cursor, because that would close the data being
        // shown.
        if (old != null && old != data) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (!observing) {
            observing = true;
            new TasksQuery().registerObserver(getContext().getContentResolver(), observer);
            new TasksHistoryTable().registerObserver(getContext().getContentResolver(), observer);
        }
        // Loads when nothing is cached yet or the observer reported a change while stopped;
        // otherwise the cached cursor is delivered again.
        if (cursor == null || takeContentChanged()) {
            forceLoad();
        } else {
            deliverResult(cursor);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // One unregister call covers both registrations, since they share the observer; clearing
        // the flag lets the next start register again.
        getContext().getContentResolver().unregisterContentObserver(observer);
        observing = false;
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
