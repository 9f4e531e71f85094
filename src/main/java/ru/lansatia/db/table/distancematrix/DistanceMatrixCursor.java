/*
 * Wraps a query cursor over the distance matrix table so callers read the current row's task pair,
 * status, timestamp and travel mode by column name. Each getter looks up the column index again on
 * every call.
 */
package ru.lansatia.db.table.distancematrix;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class DistanceMatrixCursor extends CursorWrapper {
    /**
     * Values for the status column, passed to the DAO as its status argument and read back as ints
     * through getStatus.
     */
    public static final Integer STATUS_ERROR = 2;
    public static final Integer STATUS_IN_PROGRESS = 1;
    public static final Integer STATUS_DONE = 0;

    /**
     * A null cursor passes through as null, so the result of a query can be wrapped without
     * checking it first.
     */
    public static DistanceMatrixCursor wrap(Cursor cursor) {
        return cursor == null ? null : new DistanceMatrixCursor(cursor);
    }

    private DistanceMatrixCursor(Cursor cursor) {
        super(cursor);
    }

    public String getFromTask() {
        return getString(getColumnIndex(DistanceMatrixRows.FROM_TASK.getName()));
    }

    public String getToTask() {
        return getString(getColumnIndex(DistanceMatrixRows.TO_TASK.getName()));
    }

    public Integer getStatus() {
        return getInt(getColumnIndex(DistanceMatrixRows.STATUS.getName()));
    }

    public Long getTimestamp() {
        return getLong(getColumnIndex(DistanceMatrixRows.TIMESTAMP.getName()));
    }

    public String getTravelMode() {
        return getString(getColumnIndex(DistanceMatrixRows.TRAVEL_MODE.getName()));
    }
}
