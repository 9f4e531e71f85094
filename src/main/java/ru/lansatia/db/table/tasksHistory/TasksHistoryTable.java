/*
 * Keeps history copies of task rows. copyRowsForServerId reads rows for one remote id through a
 * new TasksQuery, and insertCursorRows re-inserts them here in one batch without their _id. The
 * read methods group by id_remote and add the MAX of the local timestamp, so they give one row per
 * remote task: rows with a timestamp set, rows older than 30 minutes, or rows for a single server
 * id.
 */
package ru.lansatia.db.table.tasksHistory;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.ArrayList;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasks.TasksRows;

public final class TasksHistoryTable extends TasksQuery {

    public TasksHistoryTable() {
        schema = new TasksHistorySchema();
    }

    public final void insertCursorRows(TasksCursor tasksCursor, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A null or empty cursor inserts nothing; the cursor is not closed here.
        if (tasksCursor != null && tasksCursor.moveToFirst()) {
            do {
                ContentProviderOperation.Builder builder = newInsertOperation();
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(tasksCursor, values);
                // Dropping _id lets this table's autoincrement assign a new key instead of reusing
                // the source row's key.
                values.remove("_id");
                builder.withValues(values);
                operations.add(builder.build());
                // The loop ends once the cursor moves past the last row.
                tasksCursor.moveToNext();
            } while (!tasksCursor.isAfterLast());
            if (!operations.isEmpty()) {
                // All copied rows go to the provider in one batch.
                LansatiaContentProvider.applyBatch(contentResolver, operations);
            }
        }
    }

    public final TasksCursor queryUnsynced(ContentResolver cr) {
        return TasksCursor.from(cr.query(
                LansatiaContentProvider.uriFor(schema),
                schema.getColumnNamesWithTimestamp(),
                TasksRows.LOCAL_TIMESTAMP.getName() + " IS NOT NULL GROUP BY id_remote",
                null,
                null
        ));
    }

    /**
     * 1800000 ms is 30 minutes. The cutoff is written into the SQL when the loader is built, so
     * reloads keep the same cutoff. For example, at 10,000,000 ms only rows with a timestamp below
     * 8,200,000 match.
     */
    public final CursorLoader createStaleLoader(Context context) {
        return new CursorLoader(
                context,
                LansatiaContentProvider.uriFor(schema),
                schema.getColumnNamesWithTimestamp(),
                "(" + TasksRows.LOCAL_TIMESTAMP.getName()
                        + "<" + System.currentTimeMillis() + "-1800000)"
                        + " GROUP BY id_remote",
                null,
                null
        );
    }

    public final void copyRowsForServerId(String serverId, ContentResolver cr) {
        TasksCursor tasksCursor = new TasksQuery().queryRowByServerId(cr, serverId);
        insertCursorRows(tasksCursor, cr);

        // insertCursorRows leaves the cursor open, so it is closed here after the copy.
        tasksCursor.close();
    }

    /**
     * One row per remote id equal to serverId, with the newest local timestamp added by the
     * projection.
     */
    public final CursorLoader createLoaderForServerId(Context context, String serverId) {
        Uri uri = LansatiaContentProvider.uriFor(schema);
        String where = TasksRows.SERVER_ID.getName()
                + " =?"
                + " GROUP BY id_remote";
        String[] selectionArgs = {serverId};
        return new CursorLoader(
                context,
                uri,
                schema.getColumnNamesWithTimestamp(),
                where,
                selectionArgs,
                null
        );
    }
}
