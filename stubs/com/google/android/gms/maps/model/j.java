/*
 * Stand-in for the Play-services marker (obfuscated name j, as the app calls it), kept and drawn
 * by the map c: its icon (a dot when none) stands with its bottom centre on the position, or its
 * centre once c() is called, turned by its rotation.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

public final class j {
    private static final float DOT_SIZE = 24;
    private final List<j> owner;
    private final View map;
    private LatLng position;
    private Bitmap icon;
    private float rotation;
    private boolean centred;

    /** Made by the map c, which keeps it in owner and draws it in map. */
    public j(List<j> owner, View map, MarkerOptions options) {
        this.owner = owner;
        this.map = map;
        position = options.position;
        icon = options.icon == null ? null : options.icon.bitmap;
    }

    /** Removes the marker from the map. */
    public void a() {
        owner.remove(this);
        map.invalidate();
    }

    public LatLng b() {
        return position;
    }

    /** Anchors the icon at its centre. */
    public void c() {
        centred = true;
        map.invalidate();
    }

    public void a(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    /** Rotation in degrees, clockwise. */
    public void a(float rotation) {
        this.rotation = rotation;
        map.invalidate();
    }

    public void a(BitmapDescriptor icon) {
        this.icon = icon.bitmap;
        map.invalidate();
    }

    /** Where the icon lies when the position is at the screen point; the map hit-tests taps with it. */
    public RectF bounds(PointF at) {
        float width = icon == null ? DOT_SIZE : icon.getWidth();
        float height = icon == null ? DOT_SIZE : icon.getHeight();
        float top = centred ? at.y - height / 2 : at.y - height;
        return new RectF(at.x - width / 2, top, at.x + width / 2, top + height);
    }

    public void draw(Canvas canvas, PointF at, Paint paint) {
        RectF bounds = bounds(at);
        canvas.save();
        // Turns about the icon's centre, while Play services turns a marker about its anchor, the
        // bottom centre unless c() was called.
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        if (icon != null) {
            canvas.drawBitmap(icon, null, bounds, paint);
        } else {
            paint.setColor(Color.RED);
            canvas.drawOval(bounds, paint);
        }
        canvas.restore();
    }
}
