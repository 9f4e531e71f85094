/*
 * Stand-in for the Play-services geofence builder (obfuscated name f, as the app calls it). Its
 * geofences are 100 m circles that fire on entering and last until removed, so the no-value
 * settings a(), b() and c() change nothing.
 */
package com.google.android.gms.location;

public class f {
    private static final float RADIUS_METRES = 100;
    private String requestId;
    private double latitude;
    private double longitude;

    public f a(String requestId) {
        this.requestId = requestId;
        return this;
    }

    /** The centre. */
    public f a(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public f a() {
        return this;
    }

    public f b() {
        return this;
    }

    public f c() {
        return this;
    }

    /** Builds the geofence. */
    public e d() {
        // Builds without checks, while Play services' builder throws when the request ID is unset.
        return new e(requestId, latitude, longitude, RADIUS_METRES);
    }
}
