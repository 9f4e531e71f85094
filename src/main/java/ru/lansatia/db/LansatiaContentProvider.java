/*
 * Exposes the SQLite tables through a ContentProvider, mapping each content URI path to a table
 * definition and running queries, inserts, deletes and updates on that table through the shared
 * DatabaseHelper. Each write reports its URI to ChangeNotifier, which notifies observers at once
 * or, inside applyBatch, holds the notifications until the whole batch has run. onCreate must run
 * first, because it fills the static authority and URI matcher that tableFor and uriFor rely on.
 * Task queries get a default ordering when none is given.
 */
package ru.lansatia.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import ru.lansatia.R;
import ru.lansatia.db.table.TableSchema;
import ru.lansatia.db.table.productsHistory.ProductsHistoryTable;
import ru.lansatia.db.table.tasksHistory.TasksHistorySchema;
import ru.lansatia.db.table.companyInfo.CompanyInfoSchema;
import ru.lansatia.db.table.distancematrix.DistanceMatrixTable;
import ru.lansatia.db.table.gpsOptions.GpsOptionsTable;
import ru.lansatia.db.table.messages.MessagesTableDefinition;
import ru.lansatia.db.table.personInfo.PersonInfoTableDefinition;
import ru.lansatia.db.table.phones.PhonesTableDefinition;
import ru.lansatia.db.table.products.ProductsTableDefinition;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.db.table.tasks.TasksTable;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceTable;
import ru.lansatia.network.HttpClientHelper;

public class LansatiaContentProvider extends ContentProvider {

    /**
     * Read from resources in onCreate and null until then, so uriFor and applyBatch depend on the
     * provider having been created.
     */
    public static String authority;
    
     
    /**
     * Match codes returned by the URI matcher. tableFor switches on them, so each code needs both
     * an addURI call and a case there.
     */
    private static final int TASKS_TABLE = 100;
    private static final int MESSAGES_TABLE = 200;
    private static final int PRODUCTS_TABLE = 300;
    private static final int PHONES_TABLE = 400;
    
    private static final int COMPANY_INFO_TABLE = 600;
    private static final int GOOGLE_DISTANCEMATRIX_TABLE = 700;
    
    private static final int GPS_OPTIONS_TABLE = 800;
    private static final int PERSON_INFO_TABLE = 900;
    private static final int TASKS_DISTANCE_TABLEVIEW = 492;

    private static final int TASKS_HISTORY_TABLE = 422;
    private static final int PRODUCTS_HISTORY_TABLE = 412;

    private static UriMatcher uriMatcher;
    
    @Override

    public boolean onCreate() {
        authority = getContext().getString(R.string.content_provider_authorities);
        HttpClientHelper.init(getContext());
        // Each path is a bare table name with no id segment, so a URI with a row id appended, such
        // as the one insert returns, matches none of them and tableFor throws for it.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, (new TasksTable()).getTableName(), TASKS_TABLE);
        uriMatcher.addURI(authority, "messages", MESSAGES_TABLE);
        uriMatcher.addURI(authority, (new ProductsTableDefinition()).getTableName(), PRODUCTS_TABLE);
        uriMatcher.addURI(authority, "phones", PHONES_TABLE);
        uriMatcher.addURI(authority, "company_info", COMPANY_INFO_TABLE);
        uriMatcher.addURI(authority, "google_distancematrix", GOOGLE_DISTANCEMATRIX_TABLE);
        uriMatcher.addURI(authority, "gps_options", GPS_OPTIONS_TABLE);
        uriMatcher.addURI(authority, "person_info", PERSON_INFO_TABLE);
        uriMatcher.addURI(authority, "tasks_distance_view", TASKS_DISTANCE_TABLEVIEW);
        uriMatcher.addURI(authority, "tasks_history", TASKS_HISTORY_TABLE);
        uriMatcher.addURI(authority, "products_history", PRODUCTS_HISTORY_TABLE);
        return true;
    }

    @Override

    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = DatabaseHelper.getHelper(getContext()).getReadableDatabase();
        TableSchema table = tableFor(uri);
        String sort = sortOrder;
        // For example, a query on the tasks URI with a null or empty sortOrder is sorted by user
        // type, then by index, both ascending; an explicit sortOrder is passed through unchanged.
        if ((table instanceof TasksTable || table instanceof TasksDistanceTable) && TextUtils.isEmpty(sortOrder)) {
            sort = TasksRows.USER_TYPE.getName() + " ASC, " + TasksRows.INDEX.getName() + " ASC";            
        }
        final Cursor cursor = db.query(table.getTableName(), projection, selection, selectionArgs, null, null, sort);
        // Ties the cursor to the request URI, so the notifyChange calls that the write methods
        // make for that URI tell this cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Runs the operations through the resolver with notifications deferred, so observers get one
     * notification per distinct URI after the batch instead of one per operation. Null entries are
     * first removed from the caller's list. On a RemoteException or OperationApplicationException
     * the stack trace is printed and null is returned. The flush runs in every case, so pending
     * notifications are sent and deferral ends.
     */
    public static synchronized ContentProviderResult[] applyBatch(ContentResolver resolver, ArrayList<ContentProviderOperation> operations)  {
        //Drop null operations from the list
        operations.removeAll(Collections.singleton(null));
        
        ContentProviderResult[] results = null;
        try {
            ChangeNotifier.getInstance().defer();
            results = resolver.applyBatch(authority, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            ChangeNotifier.getInstance().flush(resolver);
        }
        return results;
    }

    @Override
    
    public String getType(Uri uri) {
        // Answers with the matched table's name; an unregistered URI throws from tableFor.
        return tableFor(uri).getTableName();
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = DatabaseHelper.getHelper(getContext()).getWritableDatabase();
        final TableSchema table = tableFor(uri);
        long inserted = db.insert(table.getTableName(), null, values);
        // The result is the table's base URI plus the new row id; SQLiteDatabase.insert returns -1
        // on failure, so that case yields a path ending in -1.
        Uri result = uriFor(table).buildUpon().appendPath(String.valueOf(inserted)).build();
        // Notifies on the request URI, the one query cursors are registered on, not on the row
        // URI.
        ChangeNotifier.getInstance().notifyUri(uri, getContext().getContentResolver());
        return result;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = DatabaseHelper.getHelper(getContext()).getWritableDatabase();
        int result = db.delete(tableFor(uri).getTableName(), selection, selectionArgs);
        ChangeNotifier.getInstance().notifyUri(uri, getContext().getContentResolver());
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = DatabaseHelper.getHelper(getContext()).getWritableDatabase();
        
        int result = db.update(tableFor(uri).getTableName(), values, selection, selectionArgs);
        // When no row matched and the values carry id_remote, the row is inserted and 1 is
        // reported. That insert sends its own notification, so observers get two for the same URI
        // unless a batch has them deferred, in which case the set merges them.
        if (result==0 && values.containsKey("id_remote")) { //Nothing updated for a row with a remote id: insert it instead
            insert(uri, values);
            result = 1;
        }
        
        ChangeNotifier.getInstance().notifyUri(uri, getContext().getContentResolver());
        return result;
    }


    /**
     * Returns a new table definition for the matched code; any URI not registered in onCreate
     * raises a RuntimeException naming it.
     */
    private static TableSchema tableFor(Uri uri) {
        TableSchema table;
        switch (uriMatcher.match(uri)) {
            case TASKS_TABLE:
                table = new TasksTable();
                break;
            case MESSAGES_TABLE:
                table = new MessagesTableDefinition();
                break;
            case PRODUCTS_TABLE:
                table = new ProductsTableDefinition();
                break;
            case PHONES_TABLE:
                table = new PhonesTableDefinition();
                break;
            case COMPANY_INFO_TABLE:
                table = new CompanyInfoSchema();
                break;
            case GOOGLE_DISTANCEMATRIX_TABLE:
                table = new DistanceMatrixTable();
                break;
            case GPS_OPTIONS_TABLE:
                table = new GpsOptionsTable();
                break;
            case PERSON_INFO_TABLE:
                table = new PersonInfoTableDefinition();
                break;
            case TASKS_DISTANCE_TABLEVIEW:
                table = new TasksDistanceTable();
                break;

            case TASKS_HISTORY_TABLE:
                table = new TasksHistorySchema();
                break;
            case PRODUCTS_HISTORY_TABLE:
                table = new ProductsHistoryTable();
                break;
            default:
                throw new RuntimeException("Invalid table name: " + uri);
        }
        return table;
    }

    public static Uri uriFor(TableSchema table) {
        return Uri.parse("content://" + authority + "/" + table.getTableName());
    }
}
