/*
 * Stand-in for the Play-services utility class GooglePlayServicesUtil: its error dialog, the same
 * as e's.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** A dialog telling of the error, or null for SUCCESS. */
    public static Dialog a(int errorCode, Activity activity) {
        return e.a(errorCode, activity);
    }
}
