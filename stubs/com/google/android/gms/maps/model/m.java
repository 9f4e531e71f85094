/*
 * Stand-in for the Play-services polyline (obfuscated name m, as the app calls it), kept and drawn
 * by the map c as straight segments.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class m {
    private final List<m> owner;
    private final View map;
    private final List<LatLng> points;
    private final boolean wide;
    private final boolean routeColour;

    /** Made by the map c, which keeps it in owner and draws it in map. */
    public m(List<m> owner, View map, PolylineOptions options) {
        this.owner = owner;
        this.map = map;
        points = new ArrayList<>(options.points);
        wide = options.wide;
        routeColour = options.routeColour;
    }

    /** Removes the polyline from the map. */
    public void a() {
        owner.remove(this);
        map.invalidate();
    }

    /** Draws the line, each point placed on the screen by projection. */
    public void draw(Canvas canvas, Function<LatLng, PointF> projection, Paint paint) {
        Path path = new Path();
        for (int index = 0; index < points.size(); index++) {
            PointF at = projection.apply(points.get(index));
            if (index == 0) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(wide ? 10 : 4);
        paint.setColor(routeColour ? Color.rgb(30, 110, 230) : Color.GRAY);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
