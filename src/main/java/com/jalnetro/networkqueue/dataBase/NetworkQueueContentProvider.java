/*
 * Exposes the NetworkCommandQueue SQLite table through a content provider, with
 * NetworkQueueDbHelper opening the database. onCreate reads the authority from resources, builds
 * the public CONTENT_URI and registers two URI patterns: the whole table and one row by numeric
 * id. query, delete and update turn a row URI into an extra id condition on the caller's
 * selection, while insert accepts only the table URI. Writes notify the ContentResolver, and
 * cursors from query watch CONTENT_URI, so open cursors see changes.
 */
package com.jalnetro.networkqueue.dataBase;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandsRows;
import com.jalnetro.networkqueue.R;
import com.jalnetro.networkqueue.util.NetworkLog;

public class NetworkQueueContentProvider extends ContentProvider {
    private static final String TAG = NetworkQueueContentProvider.class.getSimpleName();

    /**
     * Static and assigned in onCreate, so both fields stay null until the system has created this
     * provider.
     */
    public static String AUTHORITY;
    public static Uri CONTENT_URI;
    private NetworkQueueDbHelper dbHelper;

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        NetworkLog.logTrace();
        AUTHORITY = getContext().getString(R.string.network_queue_authorities);
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/NetworkCommandQueue");

        dbHelper = new NetworkQueueDbHelper(getContext());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 1 - вся таблица, 2 - конкретный ряд по id
        uriMatcher.addURI(AUTHORITY, "NetworkCommandQueue", 1);
        // The "#" wildcard matches only a numeric segment, so a URI ending in
        // ".../NetworkCommandQueue/abc" gets NO_MATCH and every method below throws
        // IllegalArgumentException.
        uriMatcher.addURI(AUTHORITY, "NetworkCommandQueue/#", 2);

        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        NetworkLog.logTrace();
        // Проверяем Uri
        switch (uriMatcher.match(uri)) {
            case 1:
                NetworkLog.logTrace();
                // With no sort order given, rows come back by timestamp ascending, so the oldest
                // queued command is first.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = NetworkCommandsRows.TIMESTAMP.getName() + " ASC";
                }
                break;
            case 2:
                // если это конкретный ряд, то добавляем к выборке условие по id
                String id = uri.getLastPathSegment();
                NetworkLog.logTrace();
                if (TextUtils.isEmpty(selection)) {
                    // Example: URI ".../NetworkCommandQueue/5" with no selection gives "<id
                    // column> = 5"; with selection "a = ? OR b = ?" it gives "(a = ? OR b = ?) AND
                    // <id column> = 5", and the parentheses keep the OR from widening the match.
                    selection = NetworkCommandsRows.ID.getName() + " = " + id;
                } else {
                    selection = "(" + selection + ") AND " + NetworkCommandsRows.ID.getName() + " = " + id;
                }
                break;
            default:
                NetworkLog.logTrace();
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("NetworkCommandQueue",
                projection, selection, selectionArgs, null, null, sortOrder);
        // Cursor notification URIs also observe descendant URIs, so a notification for
        // ".../NetworkCommandQueue/7" from insert reaches this cursor too.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        NetworkLog.logTrace();
        // Rows can only be added through the table URI; an id is assigned by SQLite, not taken
        // from the URI.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
        // is appended to CONTENT_URI as it is.
        long rowID = db.insert("NetworkCommandQueue", null, values);
        Uri resultUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
        // уведомляем ContentResolver, что данные по адресу resultUri изменились
        getContext().getContentResolver().notifyChange(resultUri, null);
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        NetworkLog.logTrace();
        switch (uriMatcher.match(uri)) {
            // The whole-table URI passes the selection through unchanged; with a null selection
            // SQLiteDatabase.delete removes every row.
            case 1:
                NetworkLog.logTrace();
                break;
            case 2:
                String id = uri.getLastPathSegment();
                NetworkLog.logTrace();
                if (TextUtils.isEmpty(selection)) {
                    selection = NetworkCommandsRows.ID.getName() + " = " + id;
                } else {
                    selection = "(" + selection + ") AND " + NetworkCommandsRows.ID.getName() + " = " + id;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // cnt is the number of deleted rows; the change is announced on the request URI, which
        // table-level observers also receive.
        int cnt = db.delete("NetworkCommandQueue",
                selection, selectionArgs);
        // уведомляем ContentResolver, что данные изменились
        getContext().getContentResolver().notifyChange(uri, null);
        return cnt;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        NetworkLog.logTrace();
        switch (uriMatcher.match(uri)) {
            case 1:
                NetworkLog.logTrace();
                break;
            case 2:
                String id = uri.getLastPathSegment();
                NetworkLog.logTrace();
                if (TextUtils.isEmpty(selection)) {
                    selection = NetworkCommandsRows.ID.getName() + " = " + id;
                } else {
                    selection = "(" + selection + ") AND " + NetworkCommandsRows.ID.getName() + " = " + id;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed; as with delete, a table URI with a null selection
        // applies the values to every row.
        int cnt = db.update("NetworkCommandQueue",
                values, selection, selectionArgs);
        // уведомляем ContentResolver, что данные изменились
        getContext().getContentResolver().notifyChange(uri, null);
        return cnt;
    }
}
