/*
 * Stand-in for the Play-services availability check (obfuscated name e, as the app calls it). The
 * location stand-ins run over Android's LocationManager, so they are available where it is.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class e {
    private e() {
    }

    /** ConnectionResult.SUCCESS when the services can run here, otherwise the error code. */
    public static int a(Context context) {
        // This checks only for a LocationManager, whereas the library checks for the Play services
        // app.
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** Whether the user can be shown the error in the dialog from a(int, Activity). */
    public static boolean b(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /** A dialog telling of the error, or null for SUCCESS. */
    public static Dialog a(int errorCode, Activity activity) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Location services are missing on this device (error " + errorCode + ").")
                .create();
    }
}
