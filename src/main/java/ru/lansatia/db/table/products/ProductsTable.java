/*
 * Creates a CursorLoader over one task's rows in the products table, using the content provider
 * URI for the products schema.
 */
package ru.lansatia.db.table.products;

import android.content.Context;
import android.content.CursorLoader;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.AbstractTable;

public final class ProductsTable extends AbstractTable {

    public ProductsTable() {
        schema = new ProductsTableDefinition();
    }

    /**
     * The task id goes in as the single bound argument for the ? placeholder; the projection and
     * the sort order are null.
     */
    public final CursorLoader createTaskLoader(Context context, String taskId) {
        String selection = ProductsRows.TASK_ID + " = ?";
        String[] selectionArgs = new String[]{taskId};
        return new CursorLoader(
                context,
                LansatiaContentProvider.uriFor(schema),
                null,
                selection,
                selectionArgs,
                null);
    }
}
