/*
 * Gives phones query results their own cursor type with no extra accessors; wrap passes null
 * through as null.
 */
package ru.lansatia.db.table.phones;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class PhonesCursor extends CursorWrapper {

    public static PhonesCursor wrap(Cursor cursor) {
        return cursor == null ? null : new PhonesCursor(cursor);
    }

    private PhonesCursor(Cursor cursor) {
        super(cursor);
    }
}
