/*
 * Works on a cursor's current row. subtractRows walks both cursors and hands each unmatched row to
 * copyRow, which copies the values by column type into a MatrixCursor; the other helpers read or
 * locate a row by column name.
 */
package ru.lansatia.util;

import android.database.Cursor;
import android.database.MatrixCursor;

public final class CursorUtils {

    /**
     * Values are placed by column index, so the target must share the source's column order, which
     * subtractRows ensures by reusing its column names; unknown types are copied as strings.
     */
    public static void copyRow(Cursor from, MatrixCursor to) {
        String[] columnNames = from.getColumnNames();
        Object[] row = new Object[columnNames.length];

        for (String columnName : columnNames) {
            int index = from.getColumnIndex(columnName);
            switch (from.getType(index)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row[index] = from.getLong(index);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row[index] = from.getDouble(index);
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    row[index] = null;
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row[index] = from.getBlob(index);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                default:
                    row[index] = from.getString(index);
            }
        }

        to.addRow(row);
    }

    /**
     * Quadratic: each minuend row rescans the subtrahend from its first row, and the result keeps
     * the minuend's columns and row order.
     */
    public static Cursor subtractRows(Cursor minuend, Cursor subtrahend) {
        MatrixCursor result = new MatrixCursor(minuend.getColumnNames());

        for (minuend.moveToFirst(); !minuend.isAfterLast(); minuend.moveToNext()) {
            Boolean wasFound = false;
            for (subtrahend.moveToFirst(); !subtrahend.isAfterLast(); subtrahend.moveToNext()) {
                // The cursors' equals compares their current rows, as TasksCursor's does.
                if (minuend.equals(subtrahend)) {
                    wasFound = true;
                    break;
                }
            }
            if (!wasFound) {
                copyRow(minuend, result);
            }
        }

        return result;
    }

    /**
     * True only for the string "1"; a null or any other value gives false.
     */
    public static Boolean getBoolean(Cursor cursor, String fieldName) {
        return "1".equals(cursor.getString(cursor.getColumnIndex(fieldName)));
    }

    /**
     * Returns the same cursor positioned on the first matching row, or null when the cursor is
     * null or empty or when no row matches.
     */
    public static <T extends Cursor> T findRow(T cursor, String fieldName, String fieldValue) {
        if ((cursor == null) || (!cursor.moveToFirst())) {
            return null;
        }

        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex(fieldName)).equals(fieldValue)) {
                break;
            }
        }

        if (cursor.isAfterLast() || cursor.isBeforeFirst()) {
            return null;
        }

        return cursor;
    }

}
