/*
 * Stand-in for the map kit's MapController: moves and zooms the map of one MapView, projects
 * geographic points onto it, keeps its overlays and tells its listeners of each change. It makes
 * the kit's parts: the tile surface (MapTileLayer over TileManager and FileCache, sized once the
 * startup answer names the map layer), the traffic overlay, the logo, and reverse geocoding of a
 * long-pressed point into a balloon.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.GeoCode;
import ru.yandex.yandexmapkit.map.GeoCodeListener;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.map.jams.JamsButton;
import ru.yandex.yandexmapkit.net.Downloader;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import unnamed.GeoCodeDownloadHandler;
import unnamed.JamInformer;
import unnamed.JamsOverlay;
import unnamed.LogoOverlay;
import unnamed.MapPoint;
import unnamed.MapRotator;
import unnamed.MapTileLayer;
import unnamed.SemaphoreUpdateTask;
import unnamed.StartupInfo;
import unnamed.TileManager;
import unnamed.ZoomButtonUpdater;

public class MapController {
    /** The colour of the ground under the overlays. */
    private static final int GROUND = 0xFFEDE9E1;
    /** The world's width and height in map units. */
    private static final double WORLD = 1 << 30;

    private final MapView mapView;
    public final MapModel mMapModel;
    public final OverlayManager mOverlayManager;
    /** The tile layers the startup answer lists; also the lock over them. */
    public final List<MapLayer> mapLayers = new ArrayList<MapLayer>();
    /** The on-map buttons, and their container: null while the map shows none. */
    public View zoomInButton;
    public View zoomOutButton;
    public View findMeButton;
    public JamsButton semaphoreButton;
    public View screenButtons;
    /** The traffic overlay: null while the map has none. */
    public JamsOverlay jams;
    private final List<OnMapListener> listeners = new CopyOnWriteArrayList<OnMapListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Downloader downloader;
    private final StartupController startupController;
    private final MapRotator mapRotator;
    private final MapTileLayer tiledSurface;
    /** The balloons over the map, and the balloon of the last place found. */
    BalloonOverlay balloons;
    private BalloonItem place;

    MapController(MapView mapView, String apiKey) {
        this.mapView = mapView;
        // The map opens on Moscow.
        MapPoint start = CoordConversion.toXY(new GeoPoint(55.75, 37.62), null);
        mMapModel = new MapModel((int) start.x, (int) start.y, 10);
        mOverlayManager = new OverlayManager(this);
        downloader = new Downloader(mapView.getContext(), apiKey);
        startupController = new StartupController(this);
        mapRotator = new MapRotator(this);
        tiledSurface = new MapTileLayer(this, mMapModel, new TileManager(
                new FileCache(new File(getContext().getCacheDir(), "ymk_tiles")), this));
        tiledSurface.start();
        jams = new JamsOverlay(this);
        mOverlayManager.addOverlay(new LogoOverlay(this));
        startupController.addStartupListener(new StartupController.StartupListener() {
            @Override
            public void onStartup(StartupInfo info) {
                sizeChanged();
            }
        });
        startupController.start();
    }

    /** Sizes the tile surface to the view, once the startup answer has named the map layer. */
    void sizeChanged() {
        MapLayer layer;
        synchronized (mapLayers) {
            layer = mapLayers.isEmpty() ? null : mapLayers.get(0);
        }
        if (layer != null && getWidth() > 0) {
            tiledSurface.setLayerId(layer.layerId);
            tiledSurface.setSize(getWidth(), getHeight());
        }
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

    public Downloader getDownloader() {
        return downloader;
    }

    /** Tiles are downloaded by the same downloader. */
    public Downloader getTileDownloader() {
        return downloader;
    }

    public StartupController getStartupController() {
        return startupController;
    }

    public MapRotator getMapRotator() {
        return mapRotator;
    }

    public MapTileLayer getTiledSurface() {
        return tiledSurface;
    }

    public MapLayer getMapLayerByLayerId(int layerId) {
        synchronized (mapLayers) {
            for (MapLayer layer : mapLayers) {
                if (layer.layerId == layerId) {
                    return layer;
                }
            }
        }
        return null;
    }

    /** The layer of service (metadata) tiles, if the startup answer has one. */
    public MapLayer getServiceMapLayer() {
        synchronized (mapLayers) {
            for (MapLayer layer : mapLayers) {
                if (layer.isService) {
                    return layer;
                }
            }
        }
        return null;
    }

    /** The map is always drawn in its day colours. */
    public boolean isNightMode() {
        return false;
    }

    public boolean isTileVisible(Tile tile) {
        return tiledSurface.isTileVisible(tile.i, tile.j);
    }

    /** Shows the traffic level of the map's centre on the traffic button. */
    public void jamsInformerIsUpdated(JamInformer informer) {
        if (semaphoreButton != null) {
            handler.post(new SemaphoreUpdateTask(this, informer));
        }
    }

    /** Draws the map: the ground, the tiles, then the overlays. */
    void draw(Canvas canvas) {
        canvas.drawColor(GROUND);
        tiledSurface.updateTiles();
        tiledSurface.draw(canvas);
        mOverlayManager.draw(canvas);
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

    void setZoom(int zoom) {
        if (mMapModel.setZoom(zoom)) {
            notifyListeners(MapEvent.MSG_ZOOM);
            notifyRepaint();
            handler.post(new ZoomButtonUpdater(this));
        }
    }

    /** Moves the map by the given screen pixels, as a drag does. */
    void scrollBy(float dx, float dy) {
        double units = Math.pow(2, 23 - mMapModel.getZoom());
        mMapModel.setPosition((int) (mMapModel.getX() + dx * units), (int) (mMapModel.getY() + dy * units));
        notifyListeners(MapEvent.MSG_SCROLL);
        notifyRepaint();
    }

    /** Finds the place at the view's point and opens a balloon with its name there. */
    void showPlaceAt(float x, float y) {
        final GeoPoint point = CoordConversion.toLL(tiledSurface.toGeoPoint(x, y));
        downloader.downloadProccess(new GeoCodeDownloadHandler(new GeoCodeListener() {
            @Override
            public void onFinishGeoCode(final GeoCode geoCode) {
                if (geoCode != null && geoCode.getTitle() != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (place != null) {
                                balloons.removeOverlayItem(place);
                            }
                            place = new BalloonItem(getContext(), point, null, geoCode.getTitle() + "\n" + geoCode.getSubtitle());
                            balloons.show(place);
                        }
                    });
                }
            }
        }, point), 0);
    }

    /** Centres the map on the point. */
    public void setPositionAnimationTo(GeoPoint point) {
        MapPoint xy = CoordConversion.toXY(point, null);
        // The map jumps to the point at once, unlike the kit's method, which animates the move.
        mMapModel.setPosition((int) xy.x, (int) xy.y);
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
        double centerLat = CoordConversion.toLL(new MapPoint(mMapModel.getX(), mMapModel.getY())).getLat();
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
        if (jams != null) {
            jams.setVisible(visible);
        }
        notifyRepaint();
    }

    /** Where the point lies on the map view, in pixels. */
    public ScreenPoint getScreenPoint(GeoPoint point) {
        MapPoint xy = CoordConversion.toXY(point, null);
        double scale = Math.pow(2, mMapModel.getZoom() - 23);
        return new ScreenPoint((float) (getWidth() / 2 + (xy.x - mMapModel.getX()) * scale),
                (float) (getHeight() / 2 + (xy.y - mMapModel.getY()) * scale));
    }
}
