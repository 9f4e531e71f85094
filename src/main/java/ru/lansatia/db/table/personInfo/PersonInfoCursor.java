/*
 * Gives person_info query results their own cursor type; it adds no accessors, and wrap returns
 * null when given null.
 */
package ru.lansatia.db.table.personInfo;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class PersonInfoCursor extends CursorWrapper {
    public static PersonInfoCursor wrap(Cursor cursor) {
        return cursor == null ? null : new PersonInfoCursor(cursor);
    }

    private PersonInfoCursor(Cursor cursor) {
        super(cursor);
    }
}
