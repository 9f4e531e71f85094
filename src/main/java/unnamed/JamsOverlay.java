/*
 * Loads traffic jam data for the map view and keeps the latest result per zoom. A first download
 * (job type 1) fetches style data into jamsData. Only after that can refreshJams request jam tiles
 * (job type 2), each covering the view plus one view size on every side. Parsed tiles go into
 * tiles, indexed by zoom; getTileFor picks one for rendering and updateInformer picks the informer
 * nearest the map position. pendingTiles holds the outstanding tile request and blocks repeats
 * near it until a reply or failure clears it.
 */
package unnamed;

import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.StartupController.StartupListener;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.net.DownloadHandler;
import ru.yandex.yandexmapkit.net.DownloadJob;
import ru.yandex.yandexmapkit.net.Downloader;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

public final class JamsOverlay extends Overlay implements StartupListener, OnMapListener, DownloadHandler {
	
	/**
	 * One slot per zoom level, 0 to 22. A slot is only filled in onJamsDownloaded, with a tile
	 * that has errorCode -1 and non-null meta.
	 */
	public final JamsTile[] tiles;
	private final MapController mapController;
	/**
	 * Null until style data parses. refreshJams downloads it first, and requestTile refuses to run
	 * without it.
	 */
	private JamsData jamsData;
	
	/**
	 * The informer passed to the map controller. It is kept across updates when updateInformer
	 * runs with keepInformer true and finds no tile.
	 */
	private JamInformer jamsInformer;
	
	private boolean visible;
	private boolean downloadFailed;
	/**
	 * True only while visible with no tile or informer for the view, and with either a request
	 * pending or no style data; see updateInformer.
	 */
	private boolean noJamsVisible;
	
	private final Paint paint;
	
	/**
	 * Positions of requested tiles. requestTile replaces the whole list with the single position
	 * it asks for.
	 */
	private final ArrayList pendingTiles;
	/**
	 * Lowest zoom for which tiles are requested, looked up or used for informers.
	 */
	public static int MIN_ZOOM = 4;
	private final JamsTileRenderer jamsRenderer;

	public JamsOverlay(MapController mapController) {
		super(mapController);
		new MapPoint();
		this.mapController = mapController;
		this.tiles = new JamsTile[23];
		this.pendingTiles = new ArrayList();
		this.jamsRenderer = new JamsTileRenderer(this);
		this.paint = new Paint();
		this.paint.setAntiAlias(false);
		// The renderer is registered as a tile filter, and the startup and map listeners drive
		// refreshJams.
		mapController.getTiledSurface().addTileFilter(this.jamsRenderer);
		this.mapController.getStartupController().addStartupListener(this);
		this.mapController.addMapListener(this);
	}

	/**
	 * Stores only tiles without an error (errorCode -1) that carry a meta element. The pending
	 * request is dropped first, then older tiles are evicted; other tiles only drop the request.
	 */
	private void onJamsDownloaded(JamsTile tile) {
		synchronized (this) {
			if (tile.errorCode == -1 && tile.meta != null) {
				this.tiles[tile.zoom] = tile;
				synchronized (this) {
					Iterator tileIterator = this.pendingTiles.iterator();
					while (tileIterator.hasNext()) {
						TilePosition pos = (TilePosition) tileIterator.next();
						// The comparisons are strict, so a pending position lying exactly on the
						// tile's edge is not removed. Only the first match is removed, and the
						// break leaves the iterator before it would be used again.
						if (pos.zoom == tile.zoom && pos.x > tile.x && pos.x < tile.x + tile.width && pos.y > tile.y
								&& pos.y < tile.y + tile.height) {
							this.pendingTiles.remove(pos);
							break;
						}
					}
				}
				// Every cached tile, at any zoom, whose meta timestamp is older than this one is
				// dropped. The new tile is not older than itself, so it stays. Stored tiles all
				// have meta, so cached.meta is not null here.
				long tileTime = tile.meta.timestamp;
				for (int i = 0; i < this.tiles.length; ++i) {
					JamsTile cached = this.tiles[i];
					if (cached != null && cached.meta.timestamp < tileTime) {
						this.tiles[i] = null;
					}
				}
				// With keepInformer true, the current informer stays if no tile covers the map
				// position.
				this.updateInformer(true);
				this.mapController.notifyRepaint();
			} else {
				// A refused tile only ends the request, so the area can be asked for again.
				this.pendingTiles.clear();
			}
		}
	}

	/**
	 * Reports whether a pending request at the same zoom lies strictly within one view size of
	 * position on both axes, in zoom-23 units. Example: a 480x800 view at zoom 13 gives viewWidth
	 * 480<<10 = 491520, so a pending x of position.x + 491519 counts and position.x + 491520 does
	 * not.
	 */
	private boolean isTileQueued(TilePosition position) {
		int w = this.mapController.getWidth();
		int h = this.mapController.getHeight();
		int shiftAmount = 23 - position.zoom;
		int viewWidth = w << shiftAmount;
		int viewHeight = h << shiftAmount;
		boolean found;
		synchronized (this) {
			Iterator tileIterator = this.pendingTiles.iterator();
			TilePosition queuedTile;
			do {
				if (!tileIterator.hasNext()) {
					return false;
				}
				queuedTile = (TilePosition) tileIterator.next();
			} while (queuedTile.zoom != position.zoom || queuedTile.x <= position.x - viewWidth || queuedTile.x >= position.x + viewWidth
					|| queuedTile.y <= position.y - viewHeight || queuedTile.y >= position.y + viewHeight);
			found = true;
		}
		return found;
	}

	/**
	 * Starts a tile download only when style data exists, the zoom is at least MIN_ZOOM, no nearby
	 * request is pending, and Downloader.b allows the zoom for "semaphores". The pending list is
	 * replaced by this position before the job starts, so a later call near it is refused until a
	 * reply or failure clears it. The job reads the map position again in onCreateDownloadJob
	 * rather than using position.
	 */
	private void requestTile(TilePosition position) {
		if (this.jamsData != null && position.zoom >= MIN_ZOOM && !this.isTileQueued(position) && Downloader.b != null
				&& Downloader.b.isZoomAllowed("semaphores", position.zoom)) {
			Downloader.b.showIntervals.get("semaphores");
			// A zero width or height would give an empty request rectangle, so nothing is queued.
			if (this.getMapController().getWidth() != 0 && this.getMapController().getHeight() != 0) {
				synchronized (this) {
					this.pendingTiles.clear();
					this.pendingTiles.add(position);
				}
				this.mapController.getDownloader().downloadProccess(this, 2);
			}
		}
	}
	
	/**
	 * Returns the cached tile for the map tile's zoom or, failing that, the nearest cached zoom
	 * between MIN_ZOOM and 17, but only if Utils.a accepts the map tile's square against that
	 * tile's rectangle. Returns null below MIN_ZOOM or when no tile qualifies.
	 */
	public final synchronized JamsTile getTileFor(Tile tile) {
		if (tile.zoom >= MIN_ZOOM) {
			int zoom = tile.zoom;
			JamsTile bestTile = this.tiles[tile.zoom];
			
			if (bestTile == null)
			{
				int index;
				// Walks down to the nearest coarser cached zoom. index ends below MIN_ZOOM if
				// there is none.
				for (index = zoom - 1; index >= MIN_ZOOM && this.tiles[index] == null; --index) {
				}

				// prefer the nearest finer zoom only when it is strictly closer than the coarser one
				JamsTile candidate;
				// Example for zoom 10: with tiles at 8 and 11, 10-8=2 is greater than 11-10=1, so
				// 11 wins. With tiles at 9 and 11 the distances tie at 1, the loop runs on to 18,
				// and the coarser 9 is kept.
				for (candidate = index >= MIN_ZOOM ? this.tiles[index] : null, index = zoom + 1; index <= 17
						&& (this.tiles[index] == null || candidate != null && zoom - candidate.zoom <= this.tiles[index].zoom - zoom); ++index) {
				}

				if (index <= 17) {
					candidate = this.tiles[index];
				}

				bestTile = candidate;
			}

			if (bestTile != null) {
				// The map tile's corner and size are brought into zoom-23 units: tile.i and tile.j
				// are multiplied by 128 and scaled by 2^(23-zoom), which is 8192 at zoom 10.
				float scale = (float) Math.pow(2.0D, 23 - tile.zoom);
				float tileScale = Tile.m();
				int left = (int) ((tile.i << 7) * scale);
				int top = (int) ((tile.j << 7) * scale);
				int size = (int) (scale * Tile.n() * tileScale);

				if (Utils.a(left, top, size, size, bestTile.x, bestTile.y, bestTile.width, bestTile.height)) {
					return bestTile;
				}
			}
		}

		return null;
	}

	/**
	 * Driven by startup, map events and setVisible. Without style data and while visible, it only
	 * starts the style download. Otherwise it reads the map position, drops expired tiles,
	 * refreshes the informer and, while visible, requests a tile unless a fresh one still covers
	 * the view.
	 */
	public final void refreshJams() {
		if (this.jamsData == null && this.visible) {
			this.mapController.getDownloader().downloadProccess(this, 1);
		} else {
			MapModel mapModel = this.mapController.getMapModel();
			int x;
			int y;
			int zoom;
			// x, y and zoom are read together under the map model's lock, so they describe one
			// position.
			synchronized (mapModel) {
				x = mapModel.getX();
				y = mapModel.getY();
				zoom = mapModel.getZoom();
				this.mapController.getMapRotator();
			}
			
			JamsTile tile = this.tiles[zoom];
			boolean tileExpired = false;
			// Only an expired tile at the current zoom triggers the sweep; expired tiles at other
			// zooms stay until then.
			if (tile != null && tile.isJamsExpired()) {
				tileExpired = true;
				// Under the lock that onJamsDownloaded stores tiles with.
				synchronized (this) {
					for (int i = 0; i < this.tiles.length; ++i) {
						if (this.tiles[i] != null && this.tiles[i].isJamsExpired()) {
							this.tiles[i] = null;
						}
					}
				}
			}

			// After a sweep, keepInformer is false, so an informer from a dropped tile is cleared
			// when no tile covers the view.
			this.updateInformer(!tileExpired);
			if (tileExpired) {
				this.mapController.notifyRepaint();
			}

			if (this.visible) {
				if (tile != null && !tile.isUpdateDue()) {
					// a fresh tile is only replaced once the view has moved off it
					boolean outOfTile = false;
					// Below MIN_ZOOM, outOfTile stays false and the method returns without a
					// request.
					if (zoom >= MIN_ZOOM) {
						int mapWidth = this.mapController.getWidth();
						int mapheight = this.mapController.getHeight();
						int shiftAmount = 23 - zoom;
						// The view rectangle is centered on x, y in zoom-23 units; for example,
						// 480 px at zoom 10 spans 480<<13 = 3932160.
						int viewWidth = mapWidth << shiftAmount;
						int viewHeight = mapheight << shiftAmount;
						outOfTile = !Utils.a((long) (x - (viewWidth >> 1)), (long) (y - (viewHeight >> 1)),
								(long) viewWidth, (long) viewHeight, (long) tile.x, (long) tile.y, (long) tile.width, (long) tile.height);
					}

					if (!outOfTile) {
						return;
					}
				}

				// Reached when there is no tile for this zoom, its update time has passed, or the
				// view has left it; requestTile may still refuse.
				this.requestTile(new TilePosition(x, y, zoom));
			}
		}
	}

	/**
	 * While visible, finds the tile for the current zoom or the nearest cached zoom between
	 * MIN_ZOOM and 17, and keeps it only if the map position x, y lies inside its rectangle, edges
	 * included. From that tile, the informer nearest the map position is chosen. With keepInformer
	 * true and no tile, the previous informer stays. noJamsVisible is then recomputed, and the
	 * controller and a repaint are notified.
	 */
	public final void updateInformer(boolean keepInformer) {
		JamsTile nearestTile = null;
		if (this.visible) {
			try {
				int x = this.mapController.getMapModel().getX();
				int y = this.mapController.getMapModel().getY();
				int zoom = this.mapController.getMapModel().getZoom();
				JamsTile exactMatch;
				if (zoom >= MIN_ZOOM) {
					exactMatch = this.tiles[zoom];
					if (exactMatch != null) {
						nearestTile = exactMatch;
					} else {
						int closestSmaller;
						int closestLarger;
						// Only the nearest coarser zoom and the first finer cached zoom are
						// compared. The finer one wins only when it is strictly closer, matching
						// getTileFor.
						for (closestSmaller = zoom - 1; closestSmaller >= MIN_ZOOM; --closestSmaller) {
							if (this.tiles[closestSmaller] != null) {
								nearestTile = this.tiles[closestSmaller];
								break;
							}
						}
						
						for (closestLarger = zoom + 1; closestLarger <= 17; ++closestLarger) {
							if (this.tiles[closestLarger] != null) {
								if (nearestTile == null || zoom - nearestTile.zoom > this.tiles[closestLarger].zoom - zoom) {
									nearestTile = this.tiles[closestLarger];
								}
								break;
							}
						}
					}

					if (nearestTile != null) {
						if (x < nearestTile.x || x > nearestTile.x + nearestTile.width || y < nearestTile.y
								|| y > nearestTile.y + nearestTile.height) {
							nearestTile = null;
						}
					}
				}
			} catch (Throwable e) {
				// lookup failures are ignored
			}

			if (nearestTile != null) {
				// A tile with no informers clears the informer, even when keepInformer is true.
				if (nearestTile.informerCount > 0) {
					this.jamsInformer = nearestTile.informers[0];
					TilePosition myPos = this.mapController.getMapModel().getPosition();
					MapPoint pxy = new MapPoint(myPos.x, myPos.y);
					GeoPoint pos = CoordConversion.toLL(pxy);
					// Distance is measured from the map model position, converted to latitude and
					// longitude, to each informer. The comparison is strict, so of equally near
					// informers the first wins.
					double closestRange = Double.MAX_VALUE;
					int closestInformer = -1;

					for (int i = 0; i < nearestTile.informerCount; ++i) {
						JamInformer informer = nearestTile.informers[i];
						if (informer != null) {
							double distance = CoordConversion.getDistance(pos.getLat(), pos.getLon(), informer.lat, informer.lon);
							if (distance < closestRange) {
								closestRange = distance;
								closestInformer = i;
							}
						}
					}

					if (closestInformer >= 0) {
						this.jamsInformer = nearestTile.informers[closestInformer];
					} else {
						this.jamsInformer = null;
					}
				} else {
					this.jamsInformer = null;
				}
			} else if (!keepInformer) {
				this.jamsInformer = null;
			}
		}

		// Example: while visible, with no tile and a request still pending, this is true. Once
		// onFinishDownload clears pendingTiles after a failed reply, it turns false if style data
		// exists.
		this.noJamsVisible = nearestTile == null && this.jamsInformer == null
				&& (!this.pendingTiles.isEmpty() || this.jamsData == null) && this.visible;
		this.mapController.jamsInformerIsUpdated(this.jamsInformer);
		this.mapController.notifyRepaint();
	}

	protected final JamsData getJamsData() {
		return this.jamsData;
	}

	public final boolean getNoJamsVisible() {
		return this.noJamsVisible;
	}

	public final boolean getDownloadFailed() {
		return this.downloadFailed;
	}

	@Override
	public final boolean isVisible() {
		return this.visible;
	}

	/**
	 * Type 1 builds the style file request and type 2 a jams request for the current map position;
	 * any other type returns null.
	 */
	@Override
	public final DownloadJob onCreateDownloadJob(int type) {
		DownloadJob request = null;
		if (type == 1) {
			StringBuilder jamDataUrl = new StringBuilder(59);
			String host = Downloader.getServer(7);
			jamDataUrl.append(host);
			jamDataUrl.append("/tjamstyles.gz");
			request = new DownloadJob(1, jamDataUrl.toString(), this);
		} else if (type == 2) {
			TilePosition origin = this.mapController.getMapModel().getPosition();
			int[] tileRect = new int[6];
			tileRect[0] = origin.zoom;
			final int mapWidth = this.mapController.getWidth();
			final int mapHeight = this.mapController.getHeight();
			// The requested rectangle reaches one view size beyond each view edge, so it is three
			// view sizes wide and high. For example, a 480-px view at zoom 10 has viewWidth
			// 3932160 and tileRect[3] 11796480.
			final int shiftAmount = 23 - origin.zoom;
			final int viewWidth = mapWidth << shiftAmount;
			final int viewHeight = mapHeight << shiftAmount;
			final int tileLeft = origin.x - (viewWidth >> 1);
			final int tileTop = origin.y - (viewHeight >> 1);
			MapPoint pos = new MapPoint();
			// Top-left corner: one view width left of the view and one view height above it.
			pos.x = tileLeft - viewWidth;
			pos.y = tileTop - viewHeight;
			tileRect[1] = (int) pos.x;
			tileRect[2] = (int) pos.y;
			GeoPoint tileTopLeft = CoordConversion.toLL(pos);
			// Bottom-right corner: tileLeft plus two view widths, which is one view size past the
			// right and bottom edges.
			pos.x = (viewWidth << 1) + tileLeft;
			pos.y = (viewHeight << 1) + tileTop;
			tileRect[3] = (int) pos.x - tileRect[1];
			tileRect[4] = (int) pos.y - tileRect[2];
			GeoPoint tileBottomRight = CoordConversion.toLL(pos);
			final String host = Downloader.getServer(7);
			final int zoom = origin.zoom;
			// The same corner strings go into both the URL and the input for packetId.
			final String topLat = Utils.a(tileTopLeft.getLat());
			final String topLon = Utils.a(tileTopLeft.getLon());
			final String bottomLat = Utils.a(tileBottomRight.getLat());
			final String bottomLon = Utils.a(tileBottomRight.getLon());
			// packetId comes from Downloader.a, given the concatenated corner strings and zoom
			// plus the UUID bytes.
			final long packetId = Downloader.a(new StringBuilder(50).append(topLat).append(topLon).append(bottomLat)
					.append(bottomLon).append(origin.zoom).toString().getBytes(), Downloader.getUUIDBytes());

			request = new DownloadJob(2,
					host + "/jamsvec?zoom=" + zoom + "&tl_lat=" + topLat + "&tl_lon=" + topLon + "&br_lat=" + bottomLat
					+ "&br_lon=" + bottomLon + "&packetid=" + packetId + "&gzip&betajams", this);
			// tileRect holds zoom, left, top, width and height, in the order the JamsTile
			// constructor takes them in onFinishDownload.
			request.a(tileRect);
		}

		return request;
	}

	/**
	 * Returns true only when the reply was parsed, including a tile that onJamsDownloaded then
	 * refuses. On the parsing branch, downloadFailed is set only when parsing fails on the final
	 * attempt. On the other branch, it is set while visible from an earlier failure or from
	 * job.c() reaching 4.
	 */
	@Override
	public final boolean onFinishDownload(DownloadJob job, boolean finalAttempt) {
		boolean success = false;
		if (job.f() == 200 && job.k() != null) {
			InputStream stream = null;
			InputStream responseStream = new ByteArrayInputStream(job.k());
			InputStreamReader reader = null;
			// Cleared for every reply that reaches parsing, then set again below only if parsing
			// fails on the final attempt.
			this.downloadFailed = false;
			switch (job.j()) {
			case 1:
				try {
					if (job.k() != null) {
						// The bytes are wrapped in a GZIPInputStream when Utils.a accepts them,
						// and otherwise read as they are.
						if (Utils.a(job.k())) {
							stream = new GZIPInputStream(responseStream);
						} else {
							stream = responseStream;
						}

						this.jamsData = new JamsData();
						// If anything below fails, jamsData is left null, so the next refreshJams
						// while visible downloads the style data again.
						XmlParser.parse(this.jamsData, new Cp1251Reader(stream));
						// requestTile refuses while jamsData is null, so the view's tile is asked
						// for here once the styles are in.
						if (this.visible) {
							this.requestTile(this.mapController.getMapModel().getPosition());
						}

						success = true;
					}
				} catch (Throwable e) {
					this.jamsData = null;
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}

				if (!success && finalAttempt) {
					this.downloadFailed = true;
				}
				break;
			case 2:
				try {
					if (job.k() != null) {
						reader = new InputStreamReader(Utils.a(job.k()) ? new GZIPInputStream(responseStream) : responseStream);
						int[] tileRect = (int[]) job.i();
						// A tile whose parse throws is never stored. Its pending entry stays until
						// the final-attempt clear below or another reply clears it.
						JamsTile tile = new JamsTile(tileRect[0], tileRect[1], tileRect[2], tileRect[3], tileRect[4]);
						XmlParser.parse(tile, reader);
						this.onJamsDownloaded(tile);
						success = true;
					}
				} catch (Throwable e) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}

				if (!success && finalAttempt) {
					this.downloadFailed = true;
					// No retry follows, so the area can be asked for again.
					synchronized (this) {
						this.pendingTiles.clear();
					}
				}
				break;
			default:
				break;
			}
		} else {
			// Pending is cleared so the same area may be asked for again, and updateInformer
			// recomputes noJamsVisible with the list empty.
			this.downloadFailed = this.isVisible() && (this.downloadFailed || job.c() >= 4);
			synchronized (this) {
				this.pendingTiles.clear();
			}
			this.updateInformer(true);
		}

		return success;
	}

	@Override
	public final void onMapActionEvent(MapEvent event) {
		// Messages 3, 6 and 9 refresh jams; all others are ignored.
		switch (event.getMsg()) {
		case 3:
		case 6:
		case 9:
			this.refreshJams();
		default:
		}
	}

	@Override
	public final void onStartDownload(int type) {
	}

	@Override
	public final void onStartup(StartupInfo info) {
		this.refreshJams();
	}

	/**
	 * refreshJams runs under this object's lock, and its own synchronized blocks re-enter the same
	 * lock.
	 */
	@Override
	public final synchronized void setVisible(boolean visible) {
		this.visible = visible;
		this.refreshJams();
		this.mapController.notifyRepaint();
	}
}
