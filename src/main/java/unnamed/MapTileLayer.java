/*
 * Draws the base map tiles onto a Canvas and runs a background thread that processes tiles queued
 * for rendering. updateTiles reads position and zoom from the MapModel, works out the grid origin
 * and size (including screen rotation), fetches tiles from the TileManager into currentTiles,
 * queues those that need work, preloads a one-tile ring around the grid, and then swaps the arrays
 * so draw paints previousTiles. run consumes the circular requestQueue guarded by queueLock and
 * waits on that lock when the queue is empty; while fading out it builds a tile's bitmap by
 * scaling part of the pre-zoom snapshot. saveFadeSnapshot copies the grid into fadeTiles, draw
 * overlays that snapshot while dissolveState is nonzero, and updateTiles moves it with the zoom
 * and lowers its alpha. setSize must be called before updateTiles or draw do anything, and start
 * launches the thread that stopRendering ends.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.R;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import ru.yandex.yandexmapkit.utils.Utils;

/**
 * Слой для отображения карты. Работает в отдельном потоке отрисовщика.
 * <p>
 * Самый главный слой, отображает карту, через tile provider.
 */
public final class MapTileLayer implements Runnable {
	/**
	 * Pixel position of the map center at currentZoom, set by updateTiles together with
	 * centerPixelX; saveFadeSnapshot and the rotated grid origin are computed from them.
	 */
	private double centerPixelY;
	private int viewWidth;
	private int viewHeight;
	private int zoom;
	/**
	 * On-screen side of one tile: the base side Tile.n() * Tile.m() times 2^(currentZoom - zoom),
	 * so a fractional zoom stretches tiles; a base of 256 at currentZoom 10.5 and zoom 10 gives
	 * about 362.
	 */
	private float tileSize;
	/**
	 * Side of a snapshot tile as drawn now: snapshotTileSize times 2^deltaZoom, recomputed by
	 * updateTiles during zooms and dissolves.
	 */
	private float scaledTileSize;

	int slotWriteIndex;
	int slotReadIndex;
	/**
	 * Grid dimensions that draw walks in previousTiles; setSize gives first estimates and every
	 * non-zooming updateTiles pass recomputes them.
	 */
	private int visibleCols;
	private int visibleRows;
	private int colsCount;
	private int rowsCount;
	/**
	 * Grid dimensions at snapshot time, so fadeTiles is indexed row-major with the same width it
	 * was filled with.
	 */
	private int cachedCols;
	private int cachedRows;

	/**
	 * Screen position of the top-left tile in previousTiles; in the unrotated case it lies between
	 * -tileSize and 0.
	 */
	private float originX;
	private float originY;
	/**
	 * Screen position where the snapshot's top-left tile is drawn, reprojected by updateTiles from
	 * snapshotOffsetX/Y as the zoom changes.
	 */
	private float cachedOriginX;
	private float cachedOriginY;

	/**
	 * Continuous zoom from the model, while zoom is the integer level whose tiles are requested
	 * from the provider.
	 */
	private float currentZoom;
	/**
	 * Map center in map units; every conversion to pixels divides by 2^(23 - currentZoom).
	 */
	private int mapX;
	private int mapY;
	private Thread renderThread;
	/**
	 * Loop condition of run, set by stopRendering and cleared by start; while set, updateTiles
	 * also takes the unrotated grid path.
	 */
	boolean stopped;
	Object renderLock = new Object();

	/**
	 * Screen diagonal in pixels; setSize sizes the tile arrays from it so the grid can cover the
	 * view at any rotation.
	 */
	private int diagonalLength;

	private boolean zooming;
	/**
	 * Latched while zooming so the first non-zooming updateTiles pass can start the fade-out or
	 * drop the snapshot.
	 */
	private boolean wasZooming;
	/**
	 * Grid shown by draw, row-major; currentTiles is the scratch array updateTiles fills and then
	 * swaps with it, and fadeTiles holds the pre-zoom snapshot.
	 */
	private Tile[] previousTiles;
	private Tile[] currentTiles;
	private Tile[] fadeTiles;
	/**
	 * Circular buffer: run consumes at queueHead, queueTile appends at queueTail, and head equal
	 * to tail with a null head slot means empty.
	 */
	private Tile[] requestQueue = new Tile[50]; // очередь тайлов, ожидающих
												// обработки
	private long dissolveStartTime;
	/**
	 * Top-left pixel corner of the snapshot grid multiplied by 2^(23 - zoom), i.e. in map units,
	 * so it can be reprojected at any later zoom.
	 */
	private double snapshotOffsetX;
	private double snapshotOffsetY;
	private float snapshotTileSize;
	/**
	 * Copy of the model's dissolving flag, refreshed at the start of each updateTiles pass.
	 */
	private boolean dissolving;
	// 0=no snapshot shown, 1=snapshot dissolves after zoom, 2=zoomed in, tiles scaled from snapshot
	private int dissolveState = 0;
	/**
	 * When true, queueTile enqueues tiles with k == 0 whose h lacks bit 4, and run fills such
	 * tiles from the snapshot instead of leaving them empty.
	 */
	private boolean fadingOut = false;

	private int queueTail = 0; // указатель хвоста очереди
	private int queueHead = 0; // указатель головы очереди
	private final Object queueLock; // объект для синхронизации
									// операций с очередью

	private boolean sized;

	/**
	 * Layer number passed to every getTile call; the constructor copies it from the first
	 * MapLayer, or uses 1 when there is none.
	 */
	private int layerId;

	private double centerPixelX;

	private final Paint tilePaint;
	/**
	 * Used only for the snapshot overlay, so the alpha changes during a dissolve never affect
	 * tilePaint.
	 */
	private final Paint overlayPaint;

	private MapController mapController;
	public final MapModel mapModel;

	/**
	 * Source rectangle covering a whole tile bitmap of side Tile.n() * Tile.m(); the placeholders
	 * are scaled to the same square so one rectangle serves all.
	 */
	private Rect tileRect;
	/**
	 * Reused for every drawBitmap call in draw, both for the grid and for the overlay.
	 */
	private RectF destRect;

	private final TileManager tileProvider;

	public static final byte[] placeholderBytes = { 15, 15, 15 };

	/**
	 * TileRenderer instances that queueTile consults in list order; addTileFilter re-sorts the
	 * list after each addition.
	 */
	private final List tileFilters = new ArrayList();
	private final NoOpComparator filterOrder = new NoOpComparator();

	/**
	 * Static and shared by every instance; loadPlaceholders recycles the old bitmaps before
	 * replacing them.
	 */
	public static Bitmap emptyBitmap;
	public static Bitmap noMapBitmap;

	/**
	 * Reused by the render thread when it scales a snapshot region up to a full tile.
	 */
	private final Matrix scaleMatrix;

	/**
	 * Subtracts the point's offset from the center, scaled by d, from the view center; d halves
	 * for each zoom level below 23, so at d = 0.5 a point 100 map units right of center lands 50
	 * px right of the middle. No rotation is applied here.
	 */
	public final PointF toScreenPoint(MapPoint mapPoint) {
		final float d = Tile.o() * Tile.m()
				/ (float) Math.pow(2, 23 - this.currentZoom);
		final float sx = (this.viewWidth >> 1)
				- (this.mapX - mapPoint.x) * d;
		final float sy = (this.viewHeight >> 1)
				- d * (this.mapY - mapPoint.y);
		return new PointF(sx, sy);
	}

	/**
	 * Scales the rounded screen coordinates straight into map units; unlike toRotatedMapPoint it
	 * neither subtracts the view center nor adds mapX/mapY.
	 */
	public final MapPoint toMapPoint(float sX, float sY) {
		final MapPoint point = new MapPoint();
		final float d = (float) Math.pow(2, 23 - this.currentZoom);
		point.x = (long) (Math.round(sX) / (Tile.o() * Tile.m()) * d);
		point.y = (long) (Math.round(sY) / (Tile.o() * Tile.m()) * d);
		return point;
	}

	// Instantiation {
	public MapTileLayer(final MapController mapController,
			MapModel mapModel, final TileManager tileProvider) {
		// The Paint and TileLoadWorker built here are not kept.
		super();
		new Paint();
		new TileLoadWorker(this);

		// Paints
		tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The overlay paint keeps bitmap filtering but turns anti-aliasing off; updateTiles
		// changes its alpha and filter flag during zooms.
		overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		overlayPaint.setAntiAlias(false);

		this.mapController = mapController;
		this.wasZooming = false;
		this.fadingOut = false;
		this.dissolveState = 0;
		// One-element arrays stand in until setSize allocates grids sized from the screen
		// diagonal.
		this.previousTiles = new Tile[1];
		this.currentTiles = new Tile[1];
		this.fadeTiles = null;
		this.queueTail = this.queueHead = 0;
		this.queueLock = new Object();
		this.slotWriteIndex = 0;
		this.slotReadIndex = 0;
		// Built from the same product that loadPlaceholders uses, so source and placeholder sizes
		// agree.
		this.tileRect = new Rect(0, 0, (int) (Tile.n() * Tile.m()),
				(int) (Tile.n() * Tile.m()));
		this.destRect = new RectF();

		this.tileProvider = tileProvider;
		this.mapModel = mapModel;
		// Needs mapController already assigned, since the placeholders are decoded from its
		// context's resources.
		this.loadPlaceholders();
		this.scaleMatrix = new Matrix();

		// Read under the mapLayers lock so the size check and get(0) see the same list.
		synchronized (this.mapController.mapLayers) {
			this.layerId = this.mapController.mapLayers.size() > 0 ? ((MapLayer) this.mapController.mapLayers
					.get(0)).layerId
					: 1;
		}

		// Keeps draw and updateTiles as no-ops until setSize has given the view dimensions.
		this.sized = false;
		this.metaDataParser = new MetaDataParser();
	}

	// }

	// Queueing {
	private boolean queueTile(Tile tile,
			boolean preload) {
		// Tiles rejected by Utils.a for their i, j and zoom are not loaded or queued, and the call
		// reports false.
		boolean hadBitmap = false;
		if (!Utils.a(tile.i, tile.j, tile.zoom)) {
			return hadBitmap;
		}

		// Because && binds tighter than ||, a tile with l == 0 is always sent to enqueueLoad,
		// while l of 3, 4 or 5 is sent only with k == 0, w_2 set and not preloading; preload calls
		// therefore request only l == 0 tiles.
		if (tile.l == 0
				|| (tile.l == 5 || tile.l == 3 || tile.l == 4)
				&& tile.k == 0
				&& tile.w_2 && !preload) {
			this.tileProvider.enqueueLoad(tile);
		}
		if (tile.q() != null) {
			hadBitmap = true;
		}
		boolean needToRender = false;
		// Looking for tiles which need to be rendered
		if (!tile.e) {
			if (tile.q() != noMapBitmap) {
				// A filter that is not ready but matches tile.c(filter) marks the tile so it is
				// queued and retried; a ready filter that accepts the tile through processTile is
				// recorded on it with tile.a and forces the tile into the queue.
				for (int i = 0; i < this.tileFilters.size(); i++) {
					final TileRenderer filter = (TileRenderer) this.tileFilters
							.get(i);
					final boolean ready = filter.isReady();
					if (!ready && tile.c(filter)) {
						tile.v_2 = true;
					} else if (ready && filter.processTile(tile)) {
						tile.a(filter);
						tile.v_2 = true;
						needToRender = true;
					}
				}

			}
			// If ready, add it into queue for rendering

			if (needToRender || tile.v_2
					|| (tile.q() == null && (tile.l == 3 || tile.l == 5))
					|| this.fadingOut && tile.k == 0
					&& (tile.h & 4) != 4) {
				// Queued when a filter asked for it, when v_2 is set, when an l of 3 or 5 tile has
				// no bitmap, or when fading out and a k == 0 tile still lacks bit 4 in h.
				synchronized (this.queueLock) {
					int tempTail = this.queueTail;
					final Tile[] tempRequestQueue = this.requestQueue;
					final int queueLength = tempRequestQueue.length;

					boolean found = false;
					// Scans from head to tail so a tile is queued once; on reaching the array
					// length i is set to -1 so the loop's i++ wraps it to slot 0.
					for (int i = this.queueHead; i != tempTail; i++) {
						if (i == queueLength) {
							i = -1;
						} else {
							if (tile != tempRequestQueue[i]) {
								continue;
							}
							found = true;
							break;
						}
					}

					// Stores at queueTail and wraps the tail to 0 at the end; with length 50 a
					// tile at tail 49 leaves tail at 0. notifyAll wakes run if it is waiting on
					// queueLock.
					if (!found) {
						tempTail++;
						tempRequestQueue[this.queueTail] = tile;
						if (tempTail == queueLength) {
							this.queueTail = 0;
						} else {
							this.queueTail = tempTail;
						}
						this.queueLock.notifyAll();
					}

				}

			}
		}
		// Add to ready list
		if (hadBitmap && tile.q() == null) {
			hadBitmap = true;
		} else {
			hadBitmap = false;
		}
		// True only when the tile had a bitmap on entry and has none on exit; updateTiles ORs this
		// into its repaint result.
		return hadBitmap;
	}

	/**
	 * Synchronized on the layer; decodes both drawables with Tile.b, scales them to the base tile
	 * square, and in night mode passes both through Utils.a.
	 */
	private synchronized void loadPlaceholders() {
		final Resources tr = this.mapController.getContext().getResources();
		int tileSize = (int) (Tile.n() * Tile.m());
		if (emptyBitmap != null) {
			emptyBitmap.recycle();
		}
		if (noMapBitmap != null) {
			noMapBitmap.recycle();
		}
		emptyBitmap = Bitmap
				.createScaledBitmap(BitmapFactory.decodeResource(tr,
						R.drawable.ymk_empty_image, Tile.b), tileSize,
						tileSize, true);
		noMapBitmap = Bitmap
				.createScaledBitmap(BitmapFactory.decodeResource(tr,
						R.drawable.ymk_no_map_image, Tile.b), tileSize,
						tileSize, true);
		if (this.mapController.isNightMode()) {
			emptyBitmap = Utils.a(emptyBitmap);
			noMapBitmap = Utils.a(noMapBitmap);
		}
		// The shared placeholder tile is given the new noMapBitmap, since the one it held was just
		// recycled.
		if (TileManager.placeholderTile != null) {
			TileManager.placeholderTile.a(noMapBitmap);
		}
	}

	/**
	 * Head equal to tail can also mean the buffer wrapped around full, so a non-null head slot
	 * counts as pending too.
	 */
	private boolean hasPendingTiles() {
		boolean pending = false;
		synchronized (this.queueLock) {
			if (this.queueTail != this.queueHead
					|| this.requestQueue[this.queueHead] != null) {
				pending = true;
			}
		}
		return pending;
	}

	/**
	 * Reads the head slot without removing it; run clears the slot only after processing, so
	 * queueTile's duplicate scan still finds the tile meanwhile.
	 */
	private Tile peekTile() {
		Tile tile;
		synchronized (this.queueLock) {
			tile = this.requestQueue[this.queueHead];
		}
		return tile;
	}

	// }

	public final void start() {
		// Clearing stopped lets a layer stopped with stopRendering run again on a fresh thread.
		this.stopped = false;
		this.renderThread = new Thread(this);
		this.renderThread.setName("ymm-img-creator");
		this.renderThread.start();
	}

	/** Изменение номера слоя */
	public final synchronized void setLayerId(final int newLayerId) {
		// On a layer change the snapshot entries are nulled so draw stops overlaying tiles of the
		// old layer; the array keeps its length.
		if (this.layerId != newLayerId) {
			if (this.fadeTiles != null && this.fadeTiles.length > 0) {
				for (int i = this.fadeTiles.length - 1; i >= 0; --i) {
					this.fadeTiles[i] = null;
				}
			}
		}
		this.layerId = newLayerId;
	}

	/** Установка размеров карты в пикселах */
	public final synchronized void setSize(final int w, final int h) {
		this.viewWidth = w;
		this.viewHeight = h;
		// Integer rounding of the diagonal; rotated views need a grid at least this wide in each
		// direction.
		this.diagonalLength = (int) Math.round(Math.sqrt(this.viewWidth
				* this.viewWidth + this.viewHeight * this.viewHeight));
		// Columns are w / 128 plus one, plus one more for a remainder: w = 300 gives 2 + 1 + 1 =
		// 4.
		this.colsCount = (w >>> 7) + 1;
		if ((w & 0x7F) > 0) {
			this.colsCount++;
		}
		this.rowsCount = (h >>> 7) + 1;
		if ((h & 0x7F) > 0) {
			this.rowsCount++;
		}

		// Rows from the diagonal get two extra plus one for a remainder: a diagonal of 500 gives 3
		// + 1 + 1 + 1 = 6, so the arrays hold 36 tiles.
		this.visibleRows = (this.diagonalLength >>> 7) + 1;
		this.visibleRows++;
		if ((this.diagonalLength & 0x7F) > 0) {
			this.visibleRows++;
		}
		this.visibleCols = Math.max(this.colsCount, this.rowsCount);
		if (this.previousTiles == null) {
			this.previousTiles = new Tile[this.visibleRows * this.visibleRows];
		}

		this.currentTiles = new Tile[this.visibleRows * this.visibleRows];

		// Under queueLock the request queue grows to four times the grid when too small (36 tiles
		// need 144 slots), dropping queued tiles and resetting head and tail.
		synchronized (this.queueLock) {
			if ((this.visibleRows * this.visibleRows << 2) > this.requestQueue.length) {
				this.requestQueue = new Tile[(this.visibleRows
						* this.visibleRows << 2)];
				this.queueTail = this.queueHead = 0;
			}
		}
		// Marked sized before updateTiles, which otherwise returns at once, and then a repaint is
		// requested.
		this.sized = true;
		this.updateTiles();
		this.mapController.notifyRepaint();
	}

	/**
	 * Draws the visible tiles and, during a dissolve, the pre-zoom snapshot.
	 * Synchronized for fade state consistency.
	 */
	public final synchronized void draw(Canvas c) {
		// Nothing is drawn until setSize has run.
		if (!sized) {
			return;
		}
		{

			// While zooming only a background color is painted (black in night mode); the snapshot
			// overlay below still draws on top of it.
			if (this.zooming) {
				if (this.mapController.isNightMode()) {
					c.drawColor(Color.BLACK);
				} else {
					c.drawColor(Color.WHITE);
				}
			} else {
				// Walks previousTiles row-major from the origin; each destination grows by 0.5 px
				// so rounding leaves no seams between neighbors.
				float y = this.originY;
				float x = this.originX;
				final int len = this.visibleCols;
				final int len2 = this.visibleRows;

				int index = 0;
				final Tile[] previousTiles = this.previousTiles;

				final RectF dstRect = this.destRect;
				for (int i = 0; i < len2; i++) {
					for (int j = 0; j < len; j++, index++) {
						final Tile temp = previousTiles[index];
						dstRect.top = y;
						dstRect.left = x;
						dstRect.bottom = dstRect.top + this.tileSize
								+ 0.5F;
						dstRect.right = dstRect.left + this.tileSize
								+ 0.5F;

						// A tile's own bitmap is drawn only when w_2 is set; otherwise noMapBitmap
						// is kept, and anything else, including a missing or recycled bitmap,
						// shows emptyBitmap.
						if (temp != null && temp.q() != null
								&& !temp.q().isRecycled()) {
							if (temp.w_2) {

								c.drawBitmap(temp.q(), this.tileRect, dstRect, tilePaint);
							} else if (temp.q() == noMapBitmap) {
								c.drawBitmap(noMapBitmap, this.tileRect, dstRect,
										tilePaint);
							} else {
								c.drawBitmap(emptyBitmap, this.tileRect, dstRect,
										tilePaint);
							}
						} else {
							c.drawBitmap(emptyBitmap, this.tileRect, dstRect, tilePaint);
						}

						x += this.tileSize;
					}
					x = this.originX;
					y += this.tileSize;
				}
			}

			// If a dissolve is in-progress, draw the pre-zoom snapshot overlaid
			// at cached coordinates to achieve a smooth fade-out transition
			// between the old zoom level and the zoomed-in result. alpha is decremented in updateTiles.
			if (this.dissolveState != 0) {
				// The snapshot is drawn with the grid size saved by saveFadeSnapshot, at
				// cachedOrigin and scaledTileSize, through overlayPaint.
				final int len3 = this.cachedCols;
				final int len4 = this.cachedRows;
				float fadeY = this.cachedOriginY;
				float fadeX = this.cachedOriginX;

				int fadeIndex = 0;
				final RectF fadeDst = this.destRect;
				for (int fi = 0; fi < len4; fi++) {
					for (int fj = 0; fj < len3; fj++, fadeIndex++) {
						final Tile fade = this.fadeTiles[fadeIndex];
						if (fade != null && fade.q() != null) {
							fadeDst.top = fadeY;
							fadeDst.left = fadeX;
							fadeDst.bottom = fadeDst.top + this.scaledTileSize
									+ 0.5F;
							fadeDst.right = fadeDst.left + this.scaledTileSize
									+ 0.5F;
							// Each snapshot tile drawn gets w_2 set and is passed to cache.touch
							// before it is painted.
							fade.w_2 = true;
							this.tileProvider.cache.touch(fade);
							c.drawBitmap(fade.q(), this.tileRect, fadeDst,
									overlayPaint);
						}
						fadeX += this.scaledTileSize;
					}
					fadeX = this.cachedOriginX;
					fadeY += this.scaledTileSize;
				}
			}

		}
	}

	/**
	 * Sorting after every addition keeps the order queueTile sees fixed by filterOrder.
	 */
	public final void addTileFilter(final TileRenderer layer) {
		this.tileFilters.add(layer);
		Collections.sort(this.tileFilters, this.filterOrder);
	}

	// ------ angle ------
	public final PointF toRotatedScreenPoint(MapPoint mapPoint) {
		// Computes the unrotated screen point first, then rotates it around the rotator's screen
		// pivot.
		PointF point = toScreenPoint(mapPoint);
		return this.mapController.getMapRotator().rotateAroundScreenPivot(point.x, point.y);
	}

	public final MapPoint toRotatedMapPoint(float sX, float sY) {
		final MapPoint point = new MapPoint();
		final float d = (float) Math.pow(2, 23 - this.currentZoom);
		// Inverse of toScreenPoint: the offset from the view center is scaled to map units and
		// added to the center, so with a scale of 2 a tap 10 px right of center gives mapX + 20.
		point.x =((long) ((Math.round(sX) - (this.viewWidth >> 1)) / (Tile.o() * Tile.m()) * d)
				+ this.mapX);
		point.y = ((long) ((Math.round(sY) - (this.viewHeight >> 1)) / (Tile.o() * Tile.m()) * d)
				+ this.mapY);
		return point;
	}

	
	/**
	 * Reloads system bitmaps in order to reflect the day / night change of application.
	 */
	public final void refreshBitmaps() {
		// loadPlaceholders is synchronized on this layer; tileRect is rebuilt from the same
		// product so it matches the reloaded placeholder size.
		loadPlaceholders();
		tileRect = new Rect(0, 0, (int) (Tile.n() * Tile.m()),
				(int) (Tile.n() * Tile.m()));
	}

	 public final boolean isTileVisible(int i, int j) {
		 // Negative tile indices are never visible.
		 if (i < 0 || j < 0) {
			 return false;
		 }
		 final float tSize = Tile.n() * Tile.m();
		 // zoom here is the on-screen tile side, the same formula as tileSize, and zoomSize half
		 // of it.
		 float zoom = (float) (tSize * Math.pow(2, currentZoom - this.zoom));
		 int zoomSize = (int) (zoom / 2);
		 final float d = (float) Math.pow(2, 23 - this.currentZoom);

		 // Pixel position of the screen's top-left corner: the center in pixels minus half the
		 // view.
		 final long mapGcX = (long) ((long) this.mapX * Tile.o() * Tile.m() / d) - (this.viewWidth >> 1);
		 final long mapGcY = (long) (Tile.m() * (Tile.o() * (long) this.mapY) / d) - (this.viewHeight >> 1);

		 final long tx = (long) (i * zoom) - mapGcX;
		 final long ty = (long) (j * zoom) - mapGcY;

		 int tileScreenX = (int) tx;
		 int tileScreenY = (int) ty;
		 // The tile's center in screen space is rotated around the screen pivot, and that point
		 // with bounds from -zoomSize to the view size plus one tile side goes to Utils.a, whose
		 // answer is returned.
		 PointF p = this.mapController.getMapRotator().rotateAroundScreenPivot(tileScreenX  + zoomSize, tileScreenY + zoomSize);
		 return Utils.a(-zoomSize, -zoomSize, this.viewWidth + (int) zoom, this.viewHeight + (int) zoom, (int) p.x, (int) p.y);
	 }

	 public final MapPoint toGeoPoint(float screenX, float screenY) {
		 // The unrotated map point is then rotated around the rotator's pivot in map space.
		 MapPoint mp = toRotatedMapPoint(screenX, screenY);
		 PointF p = this.mapController.getMapRotator().rotateAroundPivot(mp.x, mp.y);
		 return new MapPoint((long) p.x, (long) p.y);
	 }

	 public final synchronized boolean updateTiles() {
		 // Before setSize the grid sizes are unknown, so nothing is fetched and false is returned.
		 if (!this.sized) {
			 return false;
		 }

		float zoomCameraDelta;
		boolean needToRepaint = false;
		{
			// prevent drawer thread to interfere
			synchronized (this.mapModel) {
				this.mapController.getMapRotator().snapAngle();
				this.zoom = this.mapModel.getZoom();
				this.mapX = this.mapModel.getX();
				this.mapY = this.mapModel.getY();
				this.zooming = this.mapModel.isZooming();
				zoomCameraDelta = this.mapModel.getDeltaZoom();
				this.dissolving = this.mapModel.isDissolving();

				this.currentZoom = this.mapModel.getZoomCurrent();
			}
			final float tileScale = Tile.m();
			final int tileSide = Tile.n();
			final float pixelsPerUnit = Tile.o();


			// Update cached snapshot repositioning during dissolve or zoom
			if (this.dissolveState != 0 || this.zooming) {
				final float dz = (float) Math.pow(2, zoomCameraDelta);
				this.scaledTileSize = this.snapshotTileSize * dz;
				final float mpp = (float) Math.pow(2, 23 - this.lastZoom);
				final float vpx = (float) (((double) this.mapX * pixelsPerUnit * tileScale - this.snapshotOffsetX) / mpp);
				final float vpy = (float) (((double) this.mapY * pixelsPerUnit * tileScale - this.snapshotOffsetY) / mpp);
				this.cachedOriginX = (this.viewWidth >> 1) - vpx * dz;
				this.cachedOriginY = (this.viewHeight >> 1) - dz * vpy;
			}

			// While zooming the overlay is opaque and dissolveState becomes 2 when zooming in by
			// more than 0.1 level, else 1; this branch skips the grid rebuild and returns false.
			if (this.zooming) {
				this.overlayPaint.setAlpha(255);
				this.overlayPaint.setFilterBitmap(true);

				this.dissolveState = zoomCameraDelta > 0.1f ? 2 : 1;
				// англ. растворение

				this.wasZooming = true;
			} else {
				// On the first pass after a gesture, state 2 starts the fade-out timer with
				// fadingOut set; otherwise the snapshot is dropped unless the zoom went out by 0.1
				// level or more, in which case it stays in state 1.
				if (this.wasZooming) {
					this.wasZooming = false;
					if (this.dissolveState == 2) {
						this.fadingOut = true;
						this.dissolveStartTime = System.currentTimeMillis();
					} else {
						this.fadingOut = false;
						if (this.mapModel.getDeltaZoom() > -0.1f) {
							if (this.fadeTiles != null) {
								for (int fi = this.fadeTiles.length - 1; fi >= 0; fi--) {
									final Tile ft = this.fadeTiles[fi];
									if (ft != null) {
										ft.w_2 = false;
										this.fadeTiles[fi] = null;
									}
								}
							}
							this.dissolveState = 0;
						}
					}
				} else if (this.dissolveState != 0) {
					// During the model's dissolve the overlay alpha falls linearly over 200 ms:
					// after 100 ms it is 255 - 127 = 128; past 200 ms the dissolve is stopped and
					// the snapshot cleared.
					if (this.dissolving) {
						long elapsed = System.currentTimeMillis()
								- this.dissolveStartTime;
						if (elapsed > 200) {
							this.mapModel.stopDissolveMap();
							this.dissolveState = 0;
							this.fadingOut = false;
							for (int fi = this.fadeTiles.length - 1; fi >= 0; fi--) {
								final Tile ft = this.fadeTiles[fi];
								if (ft != null) {
									ft.w_2 = false;
									this.fadeTiles[fi] = null;
								}
							}
						} else {
							// DISPERSION ANIMATION
							int alpha = 255 - (int) (elapsed * 255 / 200);
							this.overlayPaint.setAlpha(alpha);
						}
					} else if (this.dissolveState == 1
							&& (this.cachedOriginX > this.viewWidth
									|| this.cachedOriginX < -this.cachedCols
											* this.scaledTileSize
									|| this.cachedOriginY < -this.cachedRows
											* this.scaledTileSize || this.cachedOriginY > this.viewHeight)) {
						// A state 1 snapshot is dropped once it has been moved wholly outside the
						// view by its cached origin.
						for (int fi = this.fadeTiles.length - 1; fi >= 0; fi--) {
							final Tile ft = this.fadeTiles[fi];
							if (ft != null) {
								ft.w_2 = false;
								this.fadeTiles[fi] = null;
							}
						}
						this.dissolveState = 0;
						this.fadingOut = false;
					}
				}

				// Center position in pixels at the current continuous zoom.
				final float mpp = (float) Math.pow(2, 23 - this.currentZoom);
				final double pixelX = (double) this.mapX * pixelsPerUnit * tileScale / mpp;
				final double pixelY = (double) pixelsPerUnit * this.mapY * tileScale / mpp;
				this.centerPixelX = pixelX;
				this.centerPixelY = pixelY;
				final float tilePixels = tileSide * tileScale;
				this.tileSize = (float) (tilePixels * Math
						.pow(2, this.currentZoom - this.zoom));
				// Top-left corner of the view in the same pixel space.
				double topLeftX = pixelX - (this.viewWidth >> 1);
				double topLeftY = pixelY - (this.viewHeight >> 1);

				double bottomRightX;
				double bottomRightY;
				float tlTemp; // temps
				float trTemp;
				float blTemp;
				float brTemp;
				
				// Java's % keeps the sign, so negatives shift a further tile: topLeftX 700 with
				// tileSize 256 gives originX -188, and -100 gives 100 - 256 = -156.
				if (this.stopped || this.mapController.getMapRotator().getCurrentAngle() == 0.0f){
					this.originX = -(float) (topLeftX % this.tileSize) - (topLeftX < 0.0 ? this.tileSize : 0.0f);
					this.originY = -(float) (topLeftY % this.tileSize) - (topLeftY < 0.0 ? this.tileSize : 0.0f);
					this.visibleCols = (int) Math.ceil(this.viewWidth / this.tileSize) + 1;
					this.visibleRows = (int) Math.ceil(this.viewHeight / this.tileSize) + 1;
				}
				else{
					// считаем угловые точки экрана // screen rectangle vertex angles
					bottomRightX = topLeftX + this.viewWidth;
					bottomRightY = topLeftY + this.viewHeight;
					
					// The four view corners are rotated about the pivot, placed relative to
					// topLeft in pixel space, and their bounding box is taken so the grid covers
					// the rotated screen.
					ScreenPoint pivot = this.mapController.getMapRotator().getPivotScreenPoint();
					float px = (float) topLeftX + pivot.getX();
					float py = (float) topLeftY + pivot.getY();

					PointF screenTopLeft = this.mapController.getMapRotator().rotateAround((float) topLeftX, (float) topLeftY, px, py);
					PointF screenTopRight = this.mapController.getMapRotator().rotateAround((float) bottomRightX, (float) topLeftY, px, py);
					PointF screenBottomLeft = this.mapController.getMapRotator().rotateAround((float) topLeftX, (float) bottomRightY, px, py);
					PointF screenBottomRight = this.mapController.getMapRotator().rotateAround((float) bottomRightX, (float) bottomRightY, px, py);

					// calculated coordinates for Left, Top, Right, Bottom on the rotated screen
					tlTemp = Math.round(Math.min(screenTopLeft.x, Math.min(screenTopRight.x, Math.min(screenBottomLeft.x, screenBottomRight.x))));
					trTemp = Math.round(Math.max(screenTopLeft.x, Math.max(screenTopRight.x, Math.max(screenBottomLeft.x, screenBottomRight.x))));
					blTemp = Math.round(Math.min(screenTopLeft.y, Math.min(screenTopRight.y, Math.min(screenBottomLeft.y, screenBottomRight.y))));
					brTemp = Math.round(Math.max(screenTopLeft.y, Math.max(screenTopRight.y, Math.max(screenBottomLeft.y, screenBottomRight.y))));
					// The bounding box's top-left replaces topLeft, so minCol and minRow below
					// start at the rotated area.
					topLeftX = tlTemp;
					topLeftY = blTemp;
					
					this.originX = (float) ((viewWidth >> 1)-(this.centerPixelX-topLeftX)-(topLeftX%this.tileSize));
					this.originY = (float) ((viewHeight >> 1)-(this.centerPixelY-topLeftY)-(topLeftY%this.tileSize));
					
					// tlTemp and blTemp are reused as the right and bottom screen extents; the
					// counts are the spans from the origin to them in units of tilePixels, rounded
					// up.
					tlTemp = (float) ((viewWidth >> 1)+(trTemp-this.centerPixelX)+(trTemp%this.tileSize));
					blTemp = (float) ((viewHeight >> 1)+(brTemp-this.centerPixelY)+(brTemp%this.tileSize));
					
					this.visibleCols = (int)Math.ceil((tlTemp - this.originX) / tilePixels);
					this.visibleRows = (int)Math.ceil((blTemp - this.originY) / tilePixels);
				}
				
				// Truncation plus one step down for negatives acts as floor division: -100 / 256
				// gives column -1.
				final int minCol = (int) (topLeftX / this.tileSize)
						- (topLeftX < 0.0 ? 1 : 0);
				final int minRow = (int) (topLeftY / this.tileSize)
						- (topLeftY < 0.0 ? 1 : 0);
				final int maxCol = minCol + this.visibleCols;
				final int maxRow = minRow + this.visibleRows;
				if (this.tileProvider == null)
					return false;

				// currentTiles is filled row-major in the order draw reads it, and w_2 of each
				// tile is set from isTileVisible.
				int index = 0;
				for (int j = minRow; j < maxRow; j++) {
					for (int i = minCol; i < maxCol; i++) {
						final Tile currentTile = this.tileProvider.getTile(i, j,
								this.zoom, this.layerId);
						currentTile.w_2 = isTileVisible(i, j);
						this.currentTiles[index++] = currentTile;
					}
				}

				// fullySet stays true only if every tile with w_2 has bit 1 or bit 4 set in h.
				boolean fullySet = true;
				this.mapController.getServiceMapLayer();
				for (int i = 0; i < this.currentTiles.length; i++) {
					final Tile curTile = this.currentTiles[i];
					if (curTile == null || !curTile.w_2) {
						continue;
					}
					fullySet = fullySet
							& ((curTile.h & 1) == 1 || (curTile.h & 4) == 4);

					boolean tileNeedsToBeRepainted;
					// A visible tile without a j() bitmap, or showing emptyBitmap, forces a
					// repaint.
					if (curTile.j() == null
							|| curTile.j() == emptyBitmap) {
						needToRepaint = true;
					}

					tileNeedsToBeRepainted = this.queueTile(curTile, false);

					needToRepaint = needToRepaint | tileNeedsToBeRepainted;
				}

				this.tileProvider.flushFileCache();

				// Start dissolve animation if new tiles just finished loading
				if (this.dissolveState != 0 && !this.dissolving
						&& !this.zooming) {
					// Once every visible tile qualifies, state 1 asks the model to start its
					// dissolve (later passes fade the alpha), while state 2 simply ends.
					if (fullySet) {
						this.dissolveStartTime = System.currentTimeMillis();
						this.fadingOut = false;
						if (this.dissolveState == 1) {
							this.mapModel.startDissolveMap();
						} else {
							this.dissolveState = 0;
						}
					} else if (this.dissolveState == 1) {
						// Otherwise, in state 1, snapshot tiles whose rectangle, inset by 2 px on
						// each side, lies strictly inside a current tile with bit 1 in h are
						// dropped; a 256 px snapshot tile at 10 spans 12..264, which fits inside a
						// tile at 0..512.
						int index2 = 0;
						float y = this.originY;
						float x = this.originX;
						for (int j = minRow; j < maxRow; j++) {
							for (int i = minCol; i < maxCol; i++, index2++) {
								final Tile currentTile1 = this.currentTiles[index2];
								if ((currentTile1.h & 1) == 1) {
									float fcx = this.cachedOriginX;
									float fcy = this.cachedOriginY;
									int fi = 0;
									final float ty2 = y + this.tileSize;
									final float tx2 = x + this.tileSize;
									if (this.fadeTiles != null) {
										for (int fj = 0; fj < this.cachedRows; fj++) {
											for (int fc = 0; fc < this.cachedCols; fc++, fi++) {
												final Tile ft = this.fadeTiles[fi];
												if (ft != null
														&& ft.q() != null) {
													final int fsr = (int) (fcy + 2);
													final int fsc = (int) (fcx + 2);
													final int fer = (int) (fsr
															+ this.scaledTileSize - 4);
													final int fec = (int) (fsc
															+ this.scaledTileSize - 4);
													if (fsr > y && fsc > x
															&& fer < ty2
															&& fec < tx2) {
														ft.w_2 = false;
														this.fadeTiles[fi] = null;
													}
												}
												fcx += this.scaledTileSize;
											}
											fcx = this.cachedOriginX;
											fcy += this.scaledTileSize;
										}
									}
								}
								x += this.tileSize;
							}
							x = this.originX;
							y += this.tileSize;
						}

						// When no snapshot tile with a bitmap remains, the dissolve has nothing
						// left to show and ends.
						boolean allClear = true;
						if (this.fadeTiles != null) {
							for (int fi = this.fadeTiles.length - 1; fi >= 0; fi--) {
								final Tile ft = this.fadeTiles[fi];
								if (ft != null && ft.q() != null) {
									allClear = false;
									break;
								}
							}
						}
						if (allClear) {
							this.dissolveState = 0;
							this.fadingOut = false;
						}
					}
				}

				// Previous tiles with a bitmap that no longer appear in the new grid, matched by
				// i, j, zoom and type, get w_2 cleared; the placeholder tile is skipped.
				for (int i = this.previousTiles.length - 1; i >= 0; i--) {
					final Tile previous = this.previousTiles[i];
					if (previous == null || previous.q() == null
							|| previous == TileManager.placeholderTile) {
						continue;
					}
					boolean wasted1 = true;
					for (int j = currentTiles.length - 1; j >= 0; j--) {
						final Tile current = currentTiles[j];
						if (current == null) {
							// the tile may have been cleared, e.g. by clearTiles
							continue;
						}
						if (previous.i == current.i
								&& previous.j == current.j
								&& previous.zoom == current.zoom
								&& previous.type == current.type) {
							wasted1 = false;
							break;
						}
					}
					if (wasted1) {
						previous.w_2 = false;
					}
				}
				// Preloading
				int startX = minCol - 1;
				int startY = minRow - 1;
				int endX = startX + this.visibleCols + 1;
				int endY = startY + this.visibleRows + 1;
				for (int j = startY; j <= endY; j++) {
					queueTile(this.tileProvider.getTile(startX, j, this.zoom, this.layerId), true);
					queueTile(this.tileProvider.getTile(endX, j, this.zoom, this.layerId), true);
				}
				for (int i = startX + 1; i < endX; i++) {
					queueTile(this.tileProvider.getTile(i, startY, this.zoom, this.layerId), true);
					queueTile(this.tileProvider.getTile(i, endY, this.zoom, this.layerId), true);
				}

				this.tileProvider.flushFileCache();

				// previousTiles is resized or cleared and then swapped with currentTiles, so draw
				// sees the new grid and the emptied array becomes the next scratch.
				if (this.previousTiles.length != this.currentTiles.length) {
					this.previousTiles = new Tile[this.currentTiles.length];
				} else {
					for (int i = previousTiles.length - 1; i >= 0; i--) {
						previousTiles[i] = null;
					}
				}
				Tile[] t = previousTiles;
				previousTiles = currentTiles;
				currentTiles = t;
			}
			// Zooming passes and the missing-provider exit return false instead of this flag.
			return needToRepaint;
	    }
	}

	public final int getLayerId() {
		return this.layerId;
	}

	public final void repaint() {
		if (this.mapController == null) {
			return;
		}
		this.mapController.notifyRepaint();
	}

	MetaDataParser metaDataParser;

	MetaDataTile[] requestSlots = new MetaDataTile[50];

	/**
	 * Notifying both locks wakes run if it is waiting on queueLock; the returned render thread
	 * leaves its loop at the next check of stopped.
	 */
	public final Thread stopRendering() {
		this.stopped = true;
		synchronized (this.queueLock) {
			this.queueLock.notifyAll();
		}
		synchronized (this.renderLock) {
			this.renderLock.notifyAll();
		}

		return this.renderThread;
	}

	/**
	 * currentZoom at snapshot time, -1 until the first snapshot; used to reproject the snapshot
	 * and to compute the level difference in run.
	 */
	private float lastZoom = -1;

	/**
	 * Captures a snapshot of the current tile array so that it can be drawn
	 * with decreasing alpha (dissolve) as the new tiles load during zoom.
	 */
	public final void saveFadeSnapshot() {
		// Skipped during a zoom so the snapshot always shows a settled grid.
		if (this.mapModel.isZooming()) {
			return;
		}
		this.fadingOut = false;
		// Rebuilds the grid first so previousTiles, origin and tileSize describe the current view.
		this.updateTiles();
		final Tile[] snapshot = this.previousTiles;
		if (this.fadeTiles != null) {
			final int fl = this.fadeTiles.length;
			// The outgoing snapshot's tiles get w_2 cleared before the array is replaced.
			for (int fi = 0; fi < fl; fi++) {
				final Tile ft = this.fadeTiles[fi];
				if (ft != null) {
					ft.w_2 = false;
				}
			}
		}
		this.fadeTiles = new Tile[snapshot.length];
		// Copies the references, so the snapshot shares Tile objects with the grid.
		System.arraycopy(snapshot, 0, this.fadeTiles, 0, snapshot.length);
		this.cachedCols = this.visibleCols;
		this.cachedRows = this.visibleRows;
		this.lastZoom = this.currentZoom;
		final float mpp = (float) Math.pow(2, 23 - this.currentZoom);
		// Grid top-left in pixels (center minus half the view plus origin) times 2^(23 - zoom)
		// gives map units that do not depend on zoom.
		this.snapshotOffsetX = (this.centerPixelX - (this.viewWidth >> 1) + this.originX)
				* mpp;
		this.snapshotOffsetY = mpp
				* (this.centerPixelY - (this.viewHeight >> 1) + this.originY);
		this.snapshotTileSize = this.tileSize;
	}

	/** current zoom in continuous (float) levels */
	public final float getCurrentZoom() {
		return this.currentZoom;
	}

	public final synchronized void clearTiles() {
		// After rebuildCache both grids are nulled; updateTiles skips the null entries when
		// comparing grids.
		if (this.tileProvider != null) {
			this.tileProvider.rebuildCache();
		}
		for (int i = 0; i < previousTiles.length; i++) {
			previousTiles[i] = null;
		}
		for (int i = 0; i < currentTiles.length; i++) {
			currentTiles[i] = null;
		}
	}

	// Main for drawing in other thread
	@Override
	public final void run() {
		// Carries a pending repaint across tiles so repaints are throttled rather than sent for
		// every tile.
		boolean needToRepaint = false;
		long lastRepaintTime = 0;
		while (!this.stopped) {
			try {
				// Process queue
				while (!this.stopped && hasPendingTiles()) {
					// The tile remains in its slot until the end of this pass.
					final Tile currentTile = peekTile();
					boolean queueChanged = false;
					if (currentTile != null) {
						byte b = currentTile.h;
						byte s = currentTile.k;
						// Tiles meeting this test go through Tile.a, whose result marks the queue
						// changed, and have v_2 cleared.
						if (((b & 4) == 4 && s == 1)
								|| ((b & 1) != 1 && currentTile.k != 0)
								|| currentTile.b()) {
							String str = "tile = ";
							str = str + currentTile.q();
							str = str + " i =";
							str = str + currentTile.i;
							str = str + " j =";
							str = str + currentTile.j;
							queueChanged |= Tile.a(currentTile);
							currentTile.v_2 = false;
						}
						// While fading out, a k == 0 tile lacking bit 4 in h takes its bitmap from
						// the snapshot tile covering it: with a level difference of 1, tile (7, 4)
						// maps to (3, 2), column 1 and row 0 of its halves.
						if (this.fadingOut
								&& currentTile.k == 0
								&& (currentTile.h & 4) != 4) {
							final Tile[] snapshot = this.fadeTiles;
							final int shift = currentTile.zoom - (int) this.lastZoom;
							// Only level differences below 8 are handled.
							if (shift < 8) {
								final int smi = currentTile.i >> shift;
								final int smj = currentTile.j >> shift;

								if (snapshot != null) {
									final int snapLen = snapshot.length;
									for (int si = snapLen - 1; si >= 0; si--) {
										final Tile st = snapshot[si];
										if (st == null || st.i != smi || st.j != smj) {
											continue;
										}
										// For a tile with nonzero c, the snapshot tile goes
										// through Tile.a first when its f() is not null.
										if (currentTile.c != 0
												&& st.f() != null) {
											Tile.a(st);
										}
										final Bitmap srcBmp = st.q();
										if (srcBmp != null
												&& srcBmp != emptyBitmap) {
											// Clips the sub-square of side base >> shift at column
											// and row offsets and scales it by 2^shift back to a
											// full tile.
											final int scale = 1 << shift;
											final int subSize = (int) (Tile.n() * Tile.m()) >> shift;
											final int col = currentTile.i
													& (scale - 1);
											final int row = currentTile.j
													& (scale - 1);
											final int clipX = col * subSize;
											final int clipY = row * subSize;
											final float zoomFactor = (float) Math
													.pow(2, shift);
											this.scaleMatrix.setScale(
													zoomFactor, zoomFactor);
											Bitmap inter = null;
											// Any exception from createBitmap leaves inter null,
											// and the tile is left unchanged.
											try {
												inter = Bitmap.createBitmap(
														srcBmp, clipX, clipY,
														subSize, subSize,
														this.scaleMatrix, true);
											} catch (final Exception e) {
											}
											if (inter != null) {
												currentTile.a(inter);
												// Bit 4 set and bit 1 cleared from the snapshot
												// tile's h, so the fade-out test no longer matches
												// this tile and it is not rebuilt.
												currentTile.h = (byte) ((st.h | 4) & ~1);

												currentTile.d();
											}
										}
										break;
									}
								}
							}
						}
						if (!this.fadingOut) {
							this.mapModel.isZooming();
						}

						queueChanged |= currentTile.c();

						queueChanged = queueChanged | needToRepaint;

						needToRepaint = queueChanged;
						// While tiles stream in, repaints go out at most once per 250 ms; a
						// pending one is flushed when the queue empties.
						if (needToRepaint
								&& (System.currentTimeMillis() - lastRepaintTime > 250)) {
							lastRepaintTime = System.currentTimeMillis();
							if (this.mapModel.isZooming()
									|| this.mapModel.isDissolving()) {
								this.mapController.notifyRepaint();
							} else {
								this.repaint();
							}
							needToRepaint = false;
						}

						// Clears and advances the head slot under queueLock, wrapping to 0 at the
						// array end.
						synchronized (this.queueLock) {
							this.requestQueue[this.queueHead++] = null;
							if (this.queueHead == this.requestQueue.length) {
								this.queueHead = 0;
							}
						}
					} else {
						// Empty head slots are popped too, since hasPendingTiles also reports true
						// when head differs from tail.
						synchronized (this.queueLock) {
							this.requestQueue[this.queueHead++] = null;
							if (this.queueHead == this.requestQueue.length) {
								this.queueHead = 0;
							}
						}
					}
				}
			} catch (final Throwable e) {
			}

			// Sleep until new tiles are queued
			synchronized (this.queueLock) {
				// The check and the wait share queueLock, so a notifyAll from queueTile cannot
				// slip in between them; any held repaint is sent before sleeping.
				if (!hasPendingTiles() && !this.stopped) {
					if (needToRepaint) {
						if (this.mapModel.isZooming()
								|| this.mapModel.isDissolving()) {
							this.mapController.notifyRepaint();
						} else {
							this.repaint();
						}
						needToRepaint = false;
						lastRepaintTime = System.currentTimeMillis();
					}

					try {
						this.queueLock.wait();
					} catch (final Exception e) {
					}
				}
			}
		}
		// After stopping, every tile array is nulled so the layer holds no tiles.
		if (this.fadeTiles != null) {
			for (int i = 0; i < this.fadeTiles.length; i++) {
				this.fadeTiles[i] = null;
			}
		}
		for (int i = 0; i < this.previousTiles.length; i++) {
			this.previousTiles[i] = null;
		}
		for (int i = 0; i < this.currentTiles.length; i++) {
			this.currentTiles[i] = null;
		}
		for (int i = 0; i < this.requestQueue.length; i++) {
			this.requestQueue[i] = null;
		}
	}
}
