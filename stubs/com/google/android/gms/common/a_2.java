/*
 * Stand-in for the Play-services connection result (obfuscated name a_2, as the app calls it): the
 * error code of a failed connection. No failure of these stand-ins has a resolution activity.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class a_2 {
    private final int errorCode;

    public a_2(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Whether a resolution can be started. */
    public boolean a() {
        return false;
    }

    /** Starts the resolution; there is none, so this always throws. */
    public void a(Activity activity) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
    }

    public int b() {
        return errorCode;
    }
}
