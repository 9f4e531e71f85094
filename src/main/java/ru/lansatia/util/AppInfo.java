package ru.lansatia.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version code; 0 when the package can't be read.
 */
public final class AppInfo {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }
}
