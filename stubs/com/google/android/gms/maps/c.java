/*
 * Stand-in for the Play-services map (obfuscated name c, as the app calls it). A real map needs
 * the services and OpenGL, so this is a plain View: it keeps markers, polylines and a camera
 * (centre and zoom on the Web Mercator plane), draws them simply on a blank ground, and hit-tests
 * taps: a tap on a marker goes to the e listener, a tap elsewhere to the d listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers and polylines go into lists that onDraw walks, each point projected by screen from the
 * camera's centre and zoom. Camera updates change that centre and zoom, with zoom kept between 2
 * and 19. A tap is an up event within touch slop of its down, and it is tested against markers
 * from the last added back.
 */
public class c extends View {
    private static final double TILE_SIZE = 256;
    private static final double MIN_ZOOM = 2;
    private static final double MAX_ZOOM = 19;
    private final List<j> markers = new ArrayList<>();
    private final List<m> polylines = new ArrayList<>();
    private final MapSettings settings = new MapSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng centre = new LatLng(0, 0);
    private double zoom = MIN_ZOOM;
    private CameraUpdate pendingUpdate;
    private boolean trafficShown;
    private e markerClickListener;
    private d mapClickListener;
    private float downX;
    private float downY;

    public c(Context context) {
        super(context);
    }

    /** Removes every marker and polyline. */
    public final void b() {
        markers.clear();
        polylines.clear();
        invalidate();
    }

    /** The camera's centre. */
    public final LatLng c() {
        return centre;
    }

    public final MapSettings d() {
        return settings;
    }

    public final void a(e listener) {
        markerClickListener = listener;
    }

    public final void a(d listener) {
        mapClickListener = listener;
    }

    public final j a(MarkerOptions options) {
        j marker = new j(markers, this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public final m a(PolylineOptions options) {
        m polyline = new m(polylines, this, options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    /** Moves the camera; bounds wait until the view has a size. */
    public final void a(CameraUpdate update) {
        // Bounds applied before layout are held here and applied later from onSizeChanged. The
        // real map instead throws an IllegalStateException when a newLatLngBounds update comes
        // before the map view has a size.
        if (update.bounds != null && (getWidth() == 0 || getHeight() == 0)) {
            pendingUpdate = update;
            return;
        }
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
        }
        if (update.target != null) {
            centre = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + update.zoomBy));
        invalidate();
    }

    /** Shows or hides the traffic layer (here a label, as there is no traffic data). */
    public final void a(boolean shown) {
        trafficShown = shown;
        invalidate();
    }

    private void fit(LatLngBounds bounds, int padding) {
        double[] southwest = world(bounds.southwest);
        double[] northeast = world(bounds.northeast);
        double spanX = Math.max(northeast[0] - southwest[0], 1e-9);
        double spanY = Math.max(southwest[1] - northeast[1], 1e-9);
        double scale = Math.min(Math.max(1, getWidth() - 2 * padding) / spanX, Math.max(1, getHeight() - 2 * padding) / spanY);
        zoom = Math.log(scale) / Math.log(2);
        double middleY = (southwest[1] + northeast[1]) / 2;
        centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * middleY / TILE_SIZE)))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    /** The point on the Web Mercator plane at zoom 0, x and y from 0 to 256. */
    private static double[] world(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return new double[] {(point.longitude + 180) / 360 * TILE_SIZE,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE};
    }

    private PointF screen(LatLng point) {
        double scale = Math.pow(2, zoom);
        double[] at = world(point);
        double[] middle = world(centre);
        return new PointF((float) ((at[0] - middle[0]) * scale + getWidth() / 2.0),
                (float) ((at[1] - middle[1]) * scale + getHeight() / 2.0));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (pendingUpdate != null && width > 0 && height > 0) {
            CameraUpdate update = pendingUpdate;
            pendingUpdate = null;
            a(update);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 232, 222));
        for (m polyline : polylines) {
            polyline.draw(canvas, this::screen, paint);
        }
        for (j marker : markers) {
            marker.draw(canvas, screen(marker.b()), paint);
        }
        if (trafficShown) {
            paint.setColor(Color.rgb(200, 60, 40));
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
            canvas.drawText("Traffic", paint.getTextSize() / 2, paint.getTextSize() * 1.5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            performClick();
            tap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(float x, float y) {
        for (int index = markers.size() - 1; index >= 0; index--) {
            j marker = markers.get(index);
            if (marker.bounds(screen(marker.b())).contains(x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.a(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.a();
        }
    }
}
