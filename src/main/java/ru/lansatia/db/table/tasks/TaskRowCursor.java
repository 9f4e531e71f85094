/*
 * Adds no behaviour to TasksCursor; wrap returns null for a null cursor and otherwise wraps it.
 */
package ru.lansatia.db.table.tasks;

import android.database.Cursor;

public final class TaskRowCursor extends TasksCursor {
    public static TaskRowCursor wrap(Cursor cursor) {
        return cursor == null ? null : new TaskRowCursor(cursor);
    }

    private TaskRowCursor(Cursor cursor) {
        super(cursor);
    }
}
