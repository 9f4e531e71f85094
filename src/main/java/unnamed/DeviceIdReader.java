/*
 * Reads and stores a device id through content providers. readDeviceId queries a given provider's
 * device_id path and scans every row for the first non-empty id. getDeviceId and saveDeviceId use
 * DeviceIdProvider's URI, and saveDeviceId first calls getDeviceId and inserts only when that
 * yields null. Each method swallows exceptions, reporting them as null or doing nothing, and every
 * opened cursor is closed in finally.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import ru.yandex.core.device.id.DeviceIdProvider;

public final class DeviceIdReader {
   public static String readDeviceId(ContentResolver cr, ProviderInfo pi) {
      Cursor cursor = null;

      try {
         Uri uri = Uri.parse("content://" + pi.authority + "/device_id");
         cursor = cr.query(uri, null, null, null, null);
         if(cursor != null) {
            while(cursor.moveToNext()) {
               String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
               if(deviceId != null && deviceId.length() > 0) {
                  return deviceId;
               }
            }
         }
      } catch (Exception e) {
         return null;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return null;
   }

   public static String getDeviceId(Context context) {
      ContentResolver cr = context.getContentResolver();
      Cursor cursor = null;

      String result;
      try {
         cursor = cr.query(DeviceIdProvider.getContentUri(), null, null, null, null);
         // Only the first row is inspected, unlike readDeviceId, which scans all rows; an empty
         // string counts as no id.
         if(cursor == null || !cursor.moveToNext()) {
            return null;
         }

         String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
         if(deviceId == null) {
            return null;
         }

         int length = deviceId.length();
         if(length <= 0) {
            return null;
         }

         result = deviceId;
      } catch (Exception e) {
         return null;
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return result;
   }

   public static void saveDeviceId(Context context, String did) {
      ContentResolver cr = context.getContentResolver();

      try {
         // only stored when no id has been saved yet
         if(getDeviceId(context) == null) {
            ContentValues values = new ContentValues();
            values.put("device_id", did);
            // Any failure of the read or the insert is ignored, so the caller cannot tell whether
            // the id was saved.
            cr.insert(DeviceIdProvider.getContentUri(), values);
         }
      } catch (Exception e) {
      }

   }
}
