/*
 * Table wrapper bound to CompanyInfoSchema. In addition to the inherited loader with a null
 * projection, it offers a loader that projects exactly the schema's column names over all rows.
 */
package ru.lansatia.db.table.companyInfo;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.AbstractTable;

public final class CompanyInfoTable extends AbstractTable {

    public CompanyInfoTable() {
        schema = new CompanyInfoSchema();
    }

    public final CursorLoader createProjectedLoader(Context context) {
        Uri uri = LansatiaContentProvider.uriFor(schema);
        return new CursorLoader(context, uri, schema.getColumnNames(), null, null, null);
    }
}
