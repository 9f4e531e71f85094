package ru.lansatia.tasks;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.util.TaskTitles;

/**
 * Loads the tasks not yet seen: new ones, absent from the history of viewed tasks, then changed
 * ones, whose row differs from every viewed copy. Reloads when tasks or history change.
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
        TasksCursor historyCursor = new TasksHistoryTable().queryAll(resolver);
        TasksCursor newTasks = new TasksQuery().queryByServerIds(TaskTitles.getAllTitles(historyCursor), resolver);
        historyCursor.close();
        TasksCursor unsyncedRows = new TasksHistoryTable().queryUnsynced(resolver);
        TasksCursor possiblyChanged = new TasksQuery().queryByServerIdsNegated(TaskTitles.getAllTitles(unsyncedRows), resolver);
        Cursor changedTasks = CursorUtils.subtractRows(possiblyChanged, unsyncedRows);
        unsyncedRows.close();
        possiblyChanged.close();

        MatrixCursor result = new MatrixCursor(newTasks.getColumnNames());
        for (newTasks.moveToFirst(); !newTasks.isAfterLast(); newTasks.moveToNext()) {
            CursorUtils.copyRow(newTasks, result);
        }
        for (changedTasks.moveToFirst(); !changedTasks.isAfterLast(); changedTasks.moveToNext()) {
            CursorUtils.copyRow(changedTasks, result);
        }
        newTasks.close();
        changedTasks.close();
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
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
        getContext().getContentResolver().unregisterContentObserver(observer);
        observing = false;
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
