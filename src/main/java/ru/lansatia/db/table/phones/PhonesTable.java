/*
 * Builds queries against the phones table through the app's content provider. It offers a loader
 * over all rows, a loader over one task's rows, and a direct query that returns a PhonesCursor for
 * one task.
 */
package ru.lansatia.db.table.phones;

import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.AbstractTable;

public final class PhonesTable extends AbstractTable {
    public PhonesTable() {
        this.schema = new PhonesTableDefinition();
    }

    /**
     * Passes the task id as the single bound argument for the ? placeholder, with a null
     * projection and a null sort order.
     */
    public final CursorLoader createTaskLoader(Context context, String taskId) {
        String selection = PhonesRows.TASK_ID + " = ?";
        String[] selectionArgs = new String[]{taskId};
        return new CursorLoader(
                context,
                LansatiaContentProvider.uriFor(schema),
                null,
                selection,
                selectionArgs,
                null);
    }

    @Override
    public final CursorLoader createLoader(Context context) {
        return new CursorLoader(
                context,
                LansatiaContentProvider.uriFor(schema),
                null, //columns to return
                null, //clause
                null, //args
                null);
    }

    /**
     * Unlike the loaders, this query runs synchronously, projects the schema's column names and
     * filters on the task_id column. A null cursor from the resolver yields null.
     */
    public final PhonesCursor queryByTaskId(ContentResolver contentResolver, String taskId) {
        Uri contentUri = LansatiaContentProvider.uriFor(schema);
        String selection = PhonesRows.TASK_ID.getName() + " =?";
        String[] selecionArgs = new String[]{taskId};
        Cursor cursor = contentResolver.query(contentUri, schema.getColumnNames(), selection, selecionArgs, null);
        return PhonesCursor.wrap(cursor);
    }
}
