/*
 * Opens the queue database with its name and schema version taken from app resources, and defers
 * table creation and removal to NetworkCommandDao. A version change drops the table and creates it
 * again.
 */
package com.jalnetro.networkqueue.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnetro.networkqueue.R;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDao;

public final class NetworkQueueDbHelper extends SQLiteOpenHelper {
    public NetworkQueueDbHelper(Context context) {
        super(context, context.getString(R.string.db_network_queue_name), null, context.getResources().getInteger(R.integer.db_network_queue_version));
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        NetworkCommandDao.getInstance();
        NetworkCommandDao.createTable(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NetworkCommandDao.getInstance();
        // Upgrade keeps no data: every queued row is lost when the table is dropped, then onCreate
        // builds an empty table.
        NetworkCommandDao.dropTable(db);
        onCreate(db);
    }
}
