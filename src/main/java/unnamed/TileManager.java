/*
 * Creates, caches and loads map tiles for a MapController. getTile returns a cached tile or builds
 * one for the requested layer and stores it in a TileLruCache sized by updateCacheSize.
 * enqueueLoad passes the tile and this manager to fileCache.b. processLoadedTile then judges the
 * loaded data, sets the tile's l field and decides whether it goes to the downloader or to
 * fileCache.a. The constructor also publishes itself as the static instance and builds one shared
 * placeholderTile for coordinates that Utils.a rejects.
 */
package unnamed;

import android.util.DisplayMetrics;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.Utils;

public final class TileManager {
    private final MapController mapController;
    private final FileCache fileCache;
    private static TileManager instance;
    private boolean lastHighDpi;
    public static boolean downloadsPaused = false;
    public static boolean skipVersionCheck = false;
    public TileLruCache cache;
    public static Tile placeholderTile = null;
    public static TileLruCache sharedCache;

    public TileManager(FileCache fileCache, MapController mapController) {
        // Starts as the opposite of Tile.p(), so the first updateCacheSize always builds a cache.
        this.lastHighDpi = !Tile.p();
        this.mapController = mapController;
        this.fileCache = fileCache;
        instance = this;
        this.updateCacheSize();
        // The class lock keeps concurrent constructors from building two placeholders.
        synchronized(TileManager.class) {
            if (placeholderTile == null) {
                placeholderTile = new Tile(mapController.getContext(), -1L, -1, -1, -1, -1, "", false, true);
                placeholderTile.l = 4;
                placeholderTile.a(MapTileLayer.placeholderBytes);
                placeholderTile.a(MapTileLayer.noMapBitmap);
                placeholderTile.k = 1;
                placeholderTile.h = 1;
            }
        }
    }

    public static void setInstance(TileManager newInstance) {
        instance = newInstance;
    }

    public static TileManager getInstance() {
        return instance;
    }

    private void updateCacheSize() {
        if (this.lastHighDpi != Tile.p()) {
            this.lastHighDpi = Tile.p();
            int tileCount = 0;
            DisplayMetrics metrics = this.mapController.getContext().getResources().getDisplayMetrics();
            if (metrics != null) {
                int tileSize = Tile.n();
                // Counts tiles across and down the screen, rounded up, plus 3 each. If Tile.n()
                // returned 256, a 1080 by 1920 screen gives 8 by 11 = 88 tiles. That beats 37 but
                // not 150 as the pin threshold.
                int cols = (int)(Math.ceil((double)metrics.widthPixels / (double)tileSize) + 3.0D);
                int rows = (int)Math.ceil((double)metrics.heightPixels / (double)tileSize) + 3;
                tileCount = cols * rows;
            }

            int minPinned = Tile.p() ? 37 : 150;
            if (minPinned < tileCount) {
                minPinned = tileCount;
            }

            int maxCache = Tile.p() ? 100 : 400;
            // The shared cache is built once, so later managers reuse the sizes the first one
            // chose.
            if (MapView.isShareMemory()) {
                if (sharedCache == null) {
                    sharedCache = new TileLruCache(minPinned, maxCache);
                }

                this.cache = sharedCache;
            } else {
                this.cache = new TileLruCache(minPinned, maxCache);
            }
        }

    }

    final Tile getTile(int x, int y, int zoom, int type) {
        Tile result;
        if (Utils.a(x, y, zoom)) {
            long tileId = Tile.a(x, y, zoom, type);
            result = this.cache.getTile(tileId);
            // On a miss, an isService layer gets a MetaDataTile and other layers a plain Tile,
            // with night mode only if the layer allows it. An unknown layer id yields null, and
            // nothing is cached.
            if (result == null) {
                MapLayer mapLayer = this.mapController.getMapLayerByLayerId(type);
                if (mapLayer != null) {
                    if (mapLayer.isService) {
                        result = new MetaDataTile(this.mapController.getContext(), tileId, x, y, zoom, type, mapLayer.requestName);
                    } else {
                        result = new Tile(this.mapController.getContext(), tileId, x, y, zoom, type, mapLayer.requestName, false, mapLayer.isAllowNightMode ? this.mapController.isNightMode() : false);
                    }

                    result.g = mapLayer.isCustom;
                    this.cache.put(tileId, result);
                }
            }
        } else {
            result = placeholderTile;
        }

        return result;
    }

    final void flushFileCache() {
        this.fileCache.f();
    }

    final void enqueueLoad(Tile tile) {
        // Only tiles with l or k still 0 are queued, and l becomes 1 first.
        if (tile.l == 0 || tile.k == 0) {
            tile.l = 1;
            this.fileCache.b(tile, this);
        }

    }

    public final void processLoadedTile(Tile tile, boolean byDownload) {
        if (tile.f() != null && tile.f().length > 0) {
            if (tile.e) {
                tile.k = 16;
            } else {
                tile.k = 1;
            }

            MapLayer mapLayer = this.mapController.getMapLayerByLayerId(tile.type);
            boolean hasError;
            // Data counts as bad when skipVersionCheck is set or g() is below a known layer's
            // version. Otherwise a non-MetaDataTile with 8 or more bytes must have i() equal to
            // 100 when Tile.p() is true, or 0 when false.
            if (!skipVersionCheck && (mapLayer == null || tile.g() >= mapLayer.version)) {
                int expectedVersion = Tile.p() ? 2 : 1;
                hasError = !(tile instanceof MetaDataTile) && tile.f().length >= 8 && expectedVersion * 100 - 100 != tile.i();
            } else {
                hasError = true;
            }

            if (!hasError) {
                if (tile.l == 5) {
                    tile.a();
                }

                tile.l = 3;
            } else if (tile.t) {
                tile.l = 3;
                // Without its layer the tile keeps its own version.
                if (mapLayer != null) {
                    tile.a(mapLayer.version);
                }
                hasError = false;
            } else {
                // Otherwise the tile goes to the downloader's a only when downloads are not paused
                // and the data came by download; either way it counts as bad.
                if (!downloadsPaused && byDownload) {
                    this.mapController.getTileDownloader().a(tile);
                    tile.l = 5;
                }

                hasError = true;
            }

            tile.v_2 = true;
            // Tiles read from the file cache refresh the surface and go to fileCache.a only if
            // good and l is not 5. Downloaded tiles go there only when u is set.
            if (!byDownload) {
                try {
                    this.mapController.getTiledSurface().updateTiles();
                    if (tile.l != 5 && !hasError) {
                        this.fileCache.a(tile, this);
                    }
                } catch (Exception e) {
                }
            } else if (tile.u && tile.l != 5 && !hasError) {
                this.fileCache.a(tile, this);
            }
        } else if (byDownload) {
            try {
                // An empty download is requested again only when downloads run, g is false (set
                // from the layer's isCustom at creation), and x is set or w_2 is set with the tile
                // visible.
                if (!downloadsPaused && !tile.g && (tile.x || tile.w_2 && this.mapController.isTileVisible(tile))) {
                    tile.l = 2;
                    this.mapController.getTileDownloader().a(tile);
                } else {
                    tile.l = 3;
                }
            } catch (Exception e) {
                tile.l = 4;
            }
        } else {
            // An empty file read, like a failure above, sets l to 4.
            tile.l = 4;
        }

    }

    final void rebuildCache() {
        // updateCacheSize replaces the cache only if Tile.p() changed; otherwise the emptied cache
        // is kept.
        this.cache.clear();
        this.updateCacheSize();
    }

    public final MapController getMapController() {
        return this.mapController;
    }
}
