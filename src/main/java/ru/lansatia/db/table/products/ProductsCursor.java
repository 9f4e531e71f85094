/*
 * Wraps a products cursor with typed getters. Each getter looks up its column by the name from
 * ProductsRows and reads that column from the current row.
 */
package ru.lansatia.db.table.products;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class ProductsCursor extends CursorWrapper {

    public static ProductsCursor wrap(Cursor cursor) {
        return cursor == null ? null : new ProductsCursor(cursor);
    }

    private ProductsCursor(Cursor cursor) {
        super(cursor);
    }

    public final String getServerId() {
        return getString(getColumnIndex(ProductsRows.SERVER_ID.getName()));
    }

    public final String getProductName() {
        return getString(getColumnIndex(ProductsRows.PRODUCT_NAME.getName()));
    }

    public final String getUnit() {
        return getString(getColumnIndex(ProductsRows.UNIT.getName()));
    }

    /**
     * quantity and price are REAL columns, so they are read as double.
     */
    public final double getQuantity() {
        return getDouble(getColumnIndex(ProductsRows.QUANTITY.getName()));
    }

    public final double getPrice() {
        return getDouble(getColumnIndex(ProductsRows.PRICE.getName()));
    }

    /**
     * new_quantity defaults to -1 in the schema, so a row inserted without a new quantity reads as
     * -1 here.
     */
    public final int getNewQuantity() {
        return getInt(getColumnIndex(ProductsRows.NEW_QUANTITY.getName()));
    }
}
