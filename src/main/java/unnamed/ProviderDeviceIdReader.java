/*
 * Searches content providers for a stored device id. findDeviceId first lists the providers of the
 * app's own process, keeps the exported ones with the fixed authority prefix, and asks each for
 * its device_id rows. Only when none of them yields an id does it repeat the search over every
 * provider the PackageManager reports. The first non-empty id found wins.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProviderDeviceIdReader {
   /**
    * Providers are tried in list order, and one that throws or has no non-empty id is skipped. A
    * null list returns null.
    */
   private static String readFromProviders(ContentResolver cr, List list) {
      String deviceId = null;
      if(list != null) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            ProviderInfo pi = (ProviderInfo)iterator.next();
            Cursor cursor = null;
            String found = null;

            try {
               Uri uri = Uri.parse("content://" + pi.authority + "/device_id");
               cursor = cr.query(uri, null, null, null, null);
               if(cursor != null) {
                  while(cursor.moveToNext()) {
                     String value = cursor.getString(cursor.getColumnIndex("device_id"));
                     if(value != null && value.length() > 0) {
                        found = value;
                        break;
                     }
                  }
               }
            } catch (Exception e) {
            } finally {
               if(cursor != null) {
                  cursor.close();
               }

            }

            // found is null unless this provider yielded an id, so deviceId ends as null when the
            // loop runs out.
            deviceId = found;
            if(found != null) {
               break;
            }
         }
      }

      return deviceId;
   }

   public static String findDeviceId(Context context) {
      String deviceId = readFromProviders(context.getContentResolver(), filterDeviceIdProviders(context.getPackageManager().queryContentProviders(context.getApplicationInfo().processName, context.getApplicationInfo().uid, 0)));
      if(deviceId == null) {
         // fall back to every provider visible on the device
         ContentResolver resolver = context.getContentResolver();
         PackageManager packageManager = context.getPackageManager();
         deviceId = readFromProviders(resolver, filterDeviceIdProviders(packageManager.queryContentProviders(null, 0, 0)));
      }

      return deviceId;
   }

   /**
    * Returns null rather than an empty list when nothing matches, which readFromProviders accepts.
    */
   private static List filterDeviceIdProviders(List list) {
      List result = null;
      if(list != null) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            ProviderInfo info = (ProviderInfo)iterator.next();
            if(info.exported && info.authority.startsWith("ru.yandex.device.id.")) {
               if(result == null) {
                  result = new ArrayList();
               }

               result.add(info);
            }
         }
      }

      return result;
   }
}
