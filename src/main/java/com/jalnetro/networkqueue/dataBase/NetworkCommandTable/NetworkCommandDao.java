/*
 * Reads and writes the network command queue table through a ContentResolver and the provider's
 * CONTENT_URI, while createTable and dropTable run raw SQL directly on a SQLiteDatabase.
 * getInstance hands out one shared object, but every data operation is a static method.
 * getFirstCommand fetches the oldest row by timestamp, and saveCommand either updates an existing
 * row or inserts a new one. deleteCommand and updateStatus address a single row by appending its
 * id to the URI.
 */
package com.jalnetro.networkqueue.dataBase.NetworkCommandTable;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalnetro.networkqueue.dataBase.NetworkQueueContentProvider;

/**
 * Singleton DAO для работы с таблицей сетевых команд
 */
public class NetworkCommandDao {

    /**
     * Marked volatile so that a thread reading it without the lock sees a fully constructed object
     * published by getInstance.
     */
    private volatile static NetworkCommandDao instance;

    public static NetworkCommandDao getInstance() {
        // double checked locking
        NetworkCommandDao localInstance = instance;

        // The first read skips locking once the object exists; the second read inside the lock
        // stops two threads that both saw null from each creating one.
        if (localInstance == null) {
            synchronized (NetworkCommandDao.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new NetworkCommandDao();
                }
            }
        }

        return localInstance;
    }

    private NetworkCommandDao() {
    }


    public static void createTable(SQLiteDatabase database) {
        String createTable = NetworkCommandTableSchema.CREATE_TABLE;
        database.execSQL(createTable);
    }

    public static void dropTable(SQLiteDatabase database) {
        database.execSQL("drop table NetworkCommandQueue;");
    }


    /**
     * Returns the command with the smallest timestamp, or null when the cursor is null or has no
     * rows.
     */
    public static NetworkCommandDto getFirstCommand(ContentResolver cr) {
        NetworkCommandDto result = null;
        Uri uri = NetworkQueueContentProvider.CONTENT_URI;
        // The LIMIT clause rides on the sort order string because this query call has no separate
        // limit argument.
        String sortOrder = NetworkCommandsRows.TIMESTAMP.getName() + " ASC LIMIT 1";
        String selection = null;
        String[] selectionArgs = null;
        String[] projection = NetworkCommandTableSchema.COLUMNS;
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // not crash if cursor empty. Just return result = null
                result = new NetworkCommandDto(cursor);
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Works as update-or-insert. A DTO whose id is null or -1 skips the update, so rowsUpdated
     * stays 0 and it is inserted. A DTO with id 5 whose row is gone updates 0 rows and is inserted
     * again. toContentValues carries no id, so the new row gets a fresh autoincrement id and this
     * DTO's id is not changed here.
     */
    public static void saveCommand(ContentResolver cr, NetworkCommandDto networkCommand) {
        Uri uri = NetworkQueueContentProvider.CONTENT_URI;
        ContentValues cv = networkCommand.toContentValues();
        int rowsUpdated = 0;
        if ((networkCommand.getId() != null) && (networkCommand.getId() >= 0)) { //Если команда еще не записана в БД, у нее некорректный id
            String selection = NetworkCommandsRows.ID.getName() + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(networkCommand.getId())};
            rowsUpdated = cr.update(uri, cv, selection, selectionArgs);
        }
        if (rowsUpdated == 0) { //Если команду не удалось обновить, значит это новая команда -> записываем
            cr.insert(uri, cv);
        }
    }


    /**
     * The id is unboxed to a long, so it must not be null. Returns the number of rows the provider
     * reports as deleted.
     */
    public static int deleteCommand(ContentResolver cr, NetworkCommandDto networkCommand) {
        return cr.delete(ContentUris.withAppendedId(NetworkQueueContentProvider.CONTENT_URI, networkCommand.getId()), null, null);
    }


    /**
     * Writes only the status column, storing the enum constant's name as text, and returns the
     * count of rows changed.
     */
    public static int updateStatus(ContentResolver cr, NetworkCommandDto commandDto, NetworkCommandsStatusValue newStatus) {
        Uri uri = ContentUris.withAppendedId(NetworkQueueContentProvider.CONTENT_URI, commandDto.getId());
        String selection = null;
        String[] selectionArgs = null;
        ContentValues cv = new ContentValues();
        cv.put(NetworkCommandsRows.STATUS.getName(), newStatus.name());
        return cr.update(uri, cv, selection, selectionArgs);
    }

}
