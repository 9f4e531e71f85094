/*
 * Keeps one shared SQLiteOpenHelper for a database that holds a single device_id table.
 * getInstance must run first: until it creates the instance, getDatabase returns null. After that,
 * the first getDatabase call opens the writable database and every later call returns that cached
 * handle.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DeviceIdDbHelper extends SQLiteOpenHelper {
   public static DeviceIdDbHelper instance;
   public SQLiteDatabase database;
   private SQLiteDatabase writableDatabase;

   private DeviceIdDbHelper(Context context) {
      super(context, "device_id.db", null, 1);
   }

   public static SQLiteDatabase getDatabase() {
      SQLiteDatabase result;
      if(instance == null) {
         result = null;
      } else {
         DeviceIdDbHelper helper = instance;
         if(helper.writableDatabase == null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            helper.writableDatabase = db;
            // Locking is turned off once, on the cached handle that all callers share.
            db.setLockingEnabled(false);
         }

         result = helper.writableDatabase;
      }

      return result;
   }

   public static synchronized DeviceIdDbHelper getInstance(Context context) {
      DeviceIdDbHelper helper;
      if(instance == null) {
         helper = new DeviceIdDbHelper(context);
         instance = helper;
      } else {
         helper = instance;
      }

      return helper;
   }

   @Override
   public final void onCreate(SQLiteDatabase db) {
      // UNIQUE makes a second row with an identical device_id violate the constraint.
      db.execSQL("CREATE TABLE device_id (_id INTEGER PRIMARY KEY,device_id TEXT UNIQUE);");
   }

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }
}
