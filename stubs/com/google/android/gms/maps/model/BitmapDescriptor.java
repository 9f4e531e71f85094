/*
 * Stand-in for the Play-services bitmap descriptor, a marker icon made by b (the app doesn't name
 * the type).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
