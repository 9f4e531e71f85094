/*
 * Base for table wrappers that build queries, loaders, updates and batch operations against the
 * content provider URI derived from a subclass-supplied schema. Every method calls uriFor(schema),
 * so a subclass must assign schema, as its constructor does, before any of them is used. Update
 * and single-delete helpers return builders so callers can add values or further selections; the
 * bulk delete helpers return finished operations. The static helpers build SQL IN clauses and
 * their argument arrays for those selections.
 */
package ru.lansatia.db.table;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.tasks.TasksRows;

/**
 * Абстрактная таблица для хранения данных.
 */
public abstract class AbstractTable {

    /**
     * Set by each subclass constructor; all URIs, projections and column lists come from it.
     */
    protected TableSchema schema;

    public final Cursor query(ContentResolver resolver) {
        Uri uri = LansatiaContentProvider.uriFor(schema);
        // Projects exactly the schema's columns, with no selection or sort order, so every row is
        // returned.
        return resolver.query(uri, schema.getColumnNames(), null, null, null);
    }

    public CursorLoader createLoader(Context context) {
        Uri uri = LansatiaContentProvider.uriFor(schema);
        // A null projection and selection ask the provider for all columns of all rows.
        return new CursorLoader(context, uri, null, null, null, null);
    }

    /**
     * "GROUP BY id_remote" is appended inside the selection string, so the provider's SQL puts it
     * after the WHERE filter, giving one row per remote id among rows whose local timestamp is
     * set; the projection adds the MAX of that timestamp.
     */
    public final CursorLoader createUnsyncedLoader(Context context) {
        Uri uri = LansatiaContentProvider.uriFor(schema);
        return new CursorLoader(
                context,
                uri,
                schema.getColumnNamesWithTimestamp(),
                TasksRows.LOCAL_TIMESTAMP.getName() + " IS NOT NULL GROUP BY id_remote",
                null,
                null
        );
    }

    public final int update(
            ContentResolver resolver,
            ContentValues cv,
            String where,
            String[] selectionArgs
    ) {
        Uri uri = LansatiaContentProvider.uriFor(schema);
        // Returns the number of rows the provider reports as updated.
        return resolver.update(uri, cv, where, selectionArgs);
    }

    public final ContentProviderOperation.Builder newUpdateOperation() {
        return ContentProviderOperation.newUpdate(LansatiaContentProvider.uriFor(schema));
    }

    public final ContentProviderOperation.Builder newInsertOperation() {
        return ContentProviderOperation.newInsert(LansatiaContentProvider.uriFor(schema));
    }

    /**
     * Matches on the remote id column with one bound argument; the caller still adds values before
     * building.
     */
    public final ContentProviderOperation.Builder newUpdateByRemoteId(String remoteId) {
        ContentProviderOperation.Builder builder;
        builder = ContentProviderOperation.newUpdate(LansatiaContentProvider.uriFor(schema));
        builder.withSelection("id_remote = ?", new String[]{remoteId});

        return builder;
    }

    /**
     * Matches the local _id column, not the remote id.
     */
    public final ContentProviderOperation.Builder newDeleteById(String id) {
        ContentProviderOperation.Builder bld = ContentProviderOperation
                .newDelete(LansatiaContentProvider.uriFor(schema));
        bld.withSelection("_id = ?", new String[]{id});
        return bld;
    }

    /**
     * Returns null for an empty list, so callers must check before adding it to a batch; otherwise
     * the selection is "id_remote IN (?, ?, ...)" with one placeholder per id.
     */
    public final ContentProviderOperation newDeleteByIds(List<String> ids) {
        ContentProviderOperation operation = null;
        if (!ids.isEmpty()) {
            ContentProviderOperation.Builder builder;
            builder = ContentProviderOperation.newDelete(LansatiaContentProvider.uriFor(schema));
            builder.withSelection(
                    inClause("id_remote", ids.size()),
                    toArray(ids)
            );

            operation = builder.build();
        }

        return operation;
    }

    /**
     * No selection, so the built operation deletes all rows of the table.
     */
    public final ContentProviderOperation newDeleteOperation() {
        return ContentProviderOperation.newDelete(LansatiaContentProvider.uriFor(schema)).build();
    }

    public final void registerObserver(ContentResolver resolver, ContentObserver observer) {
        Uri uri = LansatiaContentProvider.uriFor(schema);
        // notifyForDescendants is false, so the observer fires only for changes reported on this
        // exact URI.
        resolver.registerContentObserver(uri, false, observer);
    }

    protected static String inClause(String columnName, int argCount) {
        return buildInClause(columnName, argCount, "IN");
    }

    protected static String notInClause(String columnName, int argCount) {
        // Returns null for zero arguments, which means no selection at all, instead of the "NOT IN
        // ()" clause the builder would produce.
        return argCount == 0 ? null : buildInClause(columnName, argCount, "NOT IN");
    }

    /**
     * Example: ("id_remote", 3, "IN") gives "id_remote IN (?, ?, ?) "; with 0 it gives "id_remote
     * IN () ".
     */
    private static String buildInClause(String columnName, int argCount, String clause) {
        StringBuilder sb = new StringBuilder();
        sb.append(columnName).append(" ").append(clause).append(" (");
        for (int i = 0; i < argCount; i++) {
            sb.append("?, ");
        }
        if (argCount > 0) {
            // Removes the trailing ", " left after the last placeholder.
            sb.delete(sb.length() - 2, sb.length());
        }
        sb.append(") ");
        return sb.toString();
    }

    /**
     * Returns null for an empty list, matching a selection that has no placeholders.
     */
    protected static String[] toArray(List<String> strs) {
        String[] result = null;
        if (strs.size() != 0) {
            result = new String[strs.size()];
            for (int i = 0; i < strs.size(); i++) {
                result[i] = strs.get(i);
            }
        }
        return result;
    }
}
