/*
 * Stand-in for the Play-services analytics entry point (obfuscated name c, as the app calls it).
 * Analytics is a service that can't be had here, so nothing is reported; it hands out a tracker.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class c {
    public static c a(Context context) {
        return new c();
    }

    /** Would report the application's activities; nothing is reported here. */
    public void a(Application application) {
    }

    /** A tracker. */
    public k c() {
        return new k();
    }
}
