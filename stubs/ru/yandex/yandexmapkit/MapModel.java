/*
 * Stand-in for the map kit's map model: the map's centre and zoom. The centre is in map units,
 * the pixels of zoom 23, on a world 2^30 units wide; a pixel at zoom z is 2^(23-z) units.
 */
package ru.yandex.yandexmapkit;

import android.graphics.Matrix;

import unnamed.TilePosition;

public class MapModel {
    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 17;

    private int x;
    private int y;
    private int zoom;
    private boolean dissolving;
    private final Matrix perspectiveBack = new Matrix();

    MapModel(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public synchronized int getX() {
        return x;
    }

    public synchronized int getY() {
        return y;
    }

    public synchronized int getZoom() {
        return zoom;
    }

    synchronized void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the zoom within MIN_ZOOM..MAX_ZOOM; true when it changed. */
    synchronized boolean setZoom(int zoom) {
        int bounded = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        boolean changed = bounded != this.zoom;
        this.zoom = bounded;
        return changed;
    }

    public synchronized TilePosition getPosition() {
        return new TilePosition(x, y, zoom);
    }

    /** The zoom as drawn; the map has no zoom animation, so it is the zoom. */
    public synchronized float getZoomCurrent() {
        return zoom;
    }

    /** Whether a zoom gesture is under way; this map zooms in steps. */
    public boolean isZooming() {
        return false;
    }

    /** How far the zoom gesture has gone, in zoom levels. */
    public float getDeltaZoom() {
        return 0;
    }

    /** Whether the previous zoom's tiles are fading out. */
    public synchronized boolean isDissolving() {
        return dissolving;
    }

    public synchronized void startDissolveMap() {
        dissolving = true;
    }

    public synchronized void stopDissolveMap() {
        dissolving = false;
    }

    /** Whether the map is tilted; this map is always seen from above. */
    public boolean getPerspective() {
        return false;
    }

    /** The transform from the tilted view back to the flat map. */
    public Matrix getMatrixPerspBack() {
        return perspectiveBack;
    }

    public boolean isBlockRotate() {
        return false;
    }

    public boolean isNeedChangePivot() {
        return false;
    }
}
