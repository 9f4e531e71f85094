/*
 * Stand-in for the map kit's MapController: moves and zooms the map of one MapView, projects
 * geographic points onto it, keeps its overlays and tells its listeners of each change.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class MapController {
    /** The world's width and height in map units. */
    private static final double WORLD = 1 << 30;

    private final MapView mapView;
    private final String apiKey;
    public final MapModel mMapModel;
    public final OverlayManager mOverlayManager;
    private final List<OnMapListener> listeners = new CopyOnWriteArrayList<OnMapListener>();
    private boolean jamsVisible;

    MapController(MapView mapView, String apiKey) {
        this.mapView = mapView;
        this.apiKey = apiKey;
        // The map opens on Moscow.
        mMapModel = new MapModel((int) worldX(37.62), (int) worldY(55.75), 10);
        mOverlayManager = new OverlayManager(this);
    }

    public Context getContext() {
        return mapView.getContext();
    }

    public MapView getMapView() {
        return mapView;
    }

    public MapModel getMapModel() {
        return mMapModel;
    }

    public OverlayManager getOverlayManager() {
        return mOverlayManager;
    }

    public int getWidth() {
        return mapView.getWidth();
    }

    public int getHeight() {
        return mapView.getHeight();
    }

    public void addMapListener(OnMapListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(int msg) {
        MapEvent event = new MapEvent(msg);
        for (OnMapListener listener : listeners) {
            listener.onMapActionEvent(event);
        }
    }

    public void notifyRepaint() {
        mapView.repaint();
    }

    public void zoomIn() {
        setZoom(mMapModel.getZoom() + 1);
    }

    public void zoomOut() {
        setZoom(mMapModel.getZoom() - 1);
    }

    private void setZoom(int zoom) {
        if (mMapModel.setZoom(zoom)) {
            notifyListeners(MapEvent.MSG_ZOOM);
            notifyRepaint();
        }
    }

    /** Centres the map on the point. */
    public void setPositionAnimationTo(GeoPoint point) {
        mMapModel.setPosition((int) worldX(point.getLon()), (int) worldY(point.getLat()));
        notifyListeners(MapEvent.MSG_MOVE);
        notifyRepaint();
    }

    /**
     * Sets the largest zoom at which a box of the given spans, in degrees, fits the view. The
     * latitude span is measured at the map's present centre.
     */
    public void setZoomToSpan(double latSpan, double lonSpan) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = getWidth() > 0 ? getWidth() : metrics.widthPixels;
        int height = getHeight() > 0 ? getHeight() : metrics.heightPixels;
        double centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mMapModel.getY() / WORLD))));
        double unitsX = lonSpan / 360 * WORLD;
        double unitsY = latSpan / 360 * WORLD / Math.cos(Math.toRadians(centerLat));
        int zoom = MapModel.MAX_ZOOM;
        while (zoom > MapModel.MIN_ZOOM
                && (unitsX * Math.pow(2, zoom - 23) > width || unitsY * Math.pow(2, zoom - 23) > height)) {
            zoom--;
        }
        setZoom(zoom);
    }

    public void setJamsVisible(boolean visible) {
        jamsVisible = visible;
        notifyRepaint();
    }

    /** Where the point lies on the map view, in pixels. */
    public ScreenPoint getScreenPoint(GeoPoint point) {
        double scale = Math.pow(2, mMapModel.getZoom() - 23);
        return new ScreenPoint((float) (getWidth() / 2 + (worldX(point.getLon()) - mMapModel.getX()) * scale),
                (float) (getHeight() / 2 + (worldY(point.getLat()) - mMapModel.getY()) * scale));
    }

    /** Spherical Mercator: longitude to map units. */
    private static double worldX(double lon) {
        return (lon + 180) / 360 * WORLD;
    }

    private static double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }
}
