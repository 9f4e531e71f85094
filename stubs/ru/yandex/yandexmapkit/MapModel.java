/*
 * Stand-in for the map kit's map model: the map's centre and zoom. The centre is in map units,
 * the pixels of zoom 23, on a world 2^30 units wide; a pixel at zoom z is 2^(23-z) units.
 */
package ru.yandex.yandexmapkit;

public class MapModel {
    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 17;

    private int x;
    private int y;
    private int zoom;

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
}
