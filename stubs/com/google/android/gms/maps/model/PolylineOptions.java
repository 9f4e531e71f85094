/*
 * Stand-in for the Play-services PolylineOptions: the points of a line to add, and its look; b()
 * draws it wide, c() in the route colour.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    boolean wide;
    boolean routeColour;

    /** Adds a point. */
    public PolylineOptions a(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions b() {
        wide = true;
        return this;
    }

    public PolylineOptions c() {
        routeColour = true;
        return this;
    }
}
