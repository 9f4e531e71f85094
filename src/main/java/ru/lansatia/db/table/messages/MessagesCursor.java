/*
 * Wraps a cursor over the messages table so callers can read the attached task id of the current
 * row by column name instead of by index.
 */
package ru.lansatia.db.table.messages;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class MessagesCursor extends CursorWrapper {

    /**
     * Returns null for a null cursor, so callers must check the result before use.
     */
    public static MessagesCursor wrap(Cursor cursor) {
        return cursor == null ? null : new MessagesCursor(cursor);
    }

    private MessagesCursor(Cursor cursor) {
        super(cursor);
    }

    public final String getAttachedTaskId() {
        return getString(getColumnIndex(MessagesRows.ATTACHED_TASK_ID.getName()));
    }
}
