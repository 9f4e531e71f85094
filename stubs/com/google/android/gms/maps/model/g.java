/*
 * Stand-in for the Play-services LatLngBounds builder (obfuscated name g, as the app calls it): the
 * smallest box holding every included point; with none, a() gives null.
 */
package com.google.android.gms.maps.model;

public final class g {
    private LatLngBounds bounds;

    /** Includes the point. */
    public g a(LatLng point) {
        bounds = bounds == null ? new LatLngBounds(point, point) : new LatLngBounds(
                new LatLng(Math.min(bounds.southwest.latitude, point.latitude), Math.min(bounds.southwest.longitude, point.longitude)),
                new LatLng(Math.max(bounds.northeast.latitude, point.latitude), Math.max(bounds.northeast.longitude, point.longitude)));
        return this;
    }

    /** Builds the bounds. */
    public LatLngBounds a() {
        // Null when no point was included, whereas Play services' builder throws.
        return bounds;
    }
}
