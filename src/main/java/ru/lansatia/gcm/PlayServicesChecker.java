/*
 * Returns true only when the code returned by e.a(context) equals ConnectionResult.SUCCESS. For
 * any other code it returns false and does one of two things. If e.b accepts the code and the
 * context is an Activity, it shows the Dialog returned by e.a(resultCode, activity), and
 * cancelling that dialog finishes the Activity. If e.b rejects the code, it logs an unhandled
 * action.
 */
package ru.lansatia.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.e;

import ru.lansatia.util.DebugLog;

public class PlayServicesChecker {
    private static final String TAG = PlayServicesChecker.class.getSimpleName();

    public static boolean checkPlayServices(final Context context) {
        final int resultCode = e.a(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (e.b(resultCode)) {
                // With a non-Activity context no dialog is shown, but the method still returns
                // false.
                if (context instanceof Activity) {
                    Dialog errorDialog = e.a(resultCode, (Activity) context);
                    // Cancelling the dialog, for example with Back, finishes the calling Activity.
                    errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            ((Activity) context).finish();
                        }
                    });
                    errorDialog.show();
                }
            } else {
                DebugLog.logUnhandledAction();
            }
            // Reached for every code other than SUCCESS, whichever branch ran above.
            return false;
        }
        return true;
    }

}
