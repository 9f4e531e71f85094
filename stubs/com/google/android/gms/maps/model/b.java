/*
 * Stand-in for the Play-services bitmap descriptor factory (obfuscated name b, as the app calls
 * it).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b {
    private b() {
    }

    public static BitmapDescriptor a(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
