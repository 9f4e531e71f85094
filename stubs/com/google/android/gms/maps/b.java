/*
 * Stand-in for the Play-services camera update factory (obfuscated name b, as the app calls it).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b {
    private static final float STREET_ZOOM = 15;

    private b() {
    }

    /** Zooms in one step. */
    public static CameraUpdate a() {
        return new CameraUpdate(null, null, 1, null, 0);
    }

    /** Zooms out one step. */
    public static CameraUpdate b() {
        return new CameraUpdate(null, null, -1, null, 0);
    }

    /** Centres on the point, keeping the zoom. */
    public static CameraUpdate a(LatLng point) {
        return new CameraUpdate(point, null, 0, null, 0);
    }

    /** Centres on the point at street zoom. */
    public static CameraUpdate b(LatLng point) {
        return new CameraUpdate(point, STREET_ZOOM, 0, null, 0);
    }

    /** Fits the bounds with padding pixels on each side; no bounds leave the camera alone. */
    public static CameraUpdate a(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, 0, bounds, padding);
    }
}
