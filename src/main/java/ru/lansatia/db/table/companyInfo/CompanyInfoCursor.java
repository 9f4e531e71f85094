/*
 * Wraps a cursor to read the default warehouse coordinates by column name; wrap returns null for a
 * null cursor, so a query result can be passed in directly. The cursor must already be positioned
 * on a row.
 */
package ru.lansatia.db.table.companyInfo;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class CompanyInfoCursor extends CursorWrapper {

    public static CompanyInfoCursor wrap(Cursor cursor) {
        return cursor == null ? null : new CompanyInfoCursor(cursor);
    }

    private CompanyInfoCursor(Cursor cursor) {
        super(cursor);
    }

    public final Double getDefaultWarehouseLatitude() {
        int columnIndex = getColumnIndex(CompanyInfoRows.DEFAULT_WAREHOUSE_LATITUDE.getName());
        // getDouble returns a primitive, which is boxed here, so the result is never null.
        return getDouble(columnIndex);
    }

    public final Double getDefaultWarehouseLongitude() {
        int columnIndex = getColumnIndex(CompanyInfoRows.DEFAULT_WAREHOUSE_LONGITUDE.getName());
        return getDouble(columnIndex);
    }

}
