/*
 * Parses one jams reply into a tile covering a fixed rectangle at one zoom. The XmlHandler
 * callbacks track the current section (meta, tracks or jam_informers) in parseSection and the
 * meaning of the next text in parseState. Meta children set the time and the update and expiry
 * intervals, informer elements add JamInformer entries, and each track's text becomes a JamTrack
 * of projected points. isUpdateDue and isJamsExpired compare those intervals with the tile's
 * creation time.
 */
package unnamed;

import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

public final class JamsTile extends XmlHandler {

	private static int instanceCount = 0;
	private int parseSection = 0;
	/**
	 * Chooses how writeChars reads the next text. It is reset to 0 at each start tag and after
	 * each text chunk, so only the first chunk after a tag counts.
	 */
	private int parseState = 0;
	public int errorCode;
	public final int serial;
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	public byte zoom;
	public JamsMeta meta;
	public JamTrack[] tracks;
	public JamInformer[] informers;
	public int informerCount;
	public int trackCount;
	/**
	 * Starts as the creation time and is replaced by the text of a time element. It is copied into
	 * meta when write("meta") runs.
	 */
	private long time;
	/**
	 * Creation time; both age checks measure from it, not from the parsed time.
	 */
	public long timestamp;
	/**
	 * Stays 0 if next_update is never read, and then isUpdateDue turns true right after creation.
	 */
	private int nextUpdateMs;
	public int jamsTimeoutMs;
	private int styleId;
	private float avgSpeed;
	private int streetCategory;

	public JamsTile(int zoom, int x, int y, int width, int height) {
		this.errorCode = -1;
		this.zoom = (byte) zoom;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.serial = JamsTile.instanceCount++;
		this.tracks = new JamTrack[50];
		this.informers = new JamInformer[20];
		this.timestamp = this.time = System.currentTimeMillis();
	}

	@Override
	public final void write(String name) {

		if (name.equals("meta")) {
			this.parseSection = 0;
			// meta takes time as it stands now, so a time element parsed before this call is what
			// onJamsDownloaded compares.
			this.meta = new JamsMeta(this.time);
		} else if (name.equals("jam_informers")) {
			this.parseSection = 0;
		}
	}

	@Override
	public final void writeWithAttributes(String name, XmlAttributes attr) {
		this.parseState = 0;
		// Once tracks has started, only track elements are recognized; a later meta or informer
		// element is ignored.
		if (this.parseSection == 2) {
			if (name.equals("track")) {
				this.parseState = 9;

				try {
					// A bad or missing style_id keeps the previous track's value.
					this.styleId = Integer.parseInt(attr.get("style_id"));
				} catch (Exception e) {
				}

				String value = attr.get("avg_speed");
				if (value != null && !value.equals("")) {
					try {
						this.avgSpeed = Float.parseFloat(value);
					} catch (NumberFormatException e) {
						this.avgSpeed = -1.0F;
					}
				} else {
					this.avgSpeed = -1.0F;
				}

				value = attr.get("street_category");
				if (value != null && !value.equals("")) {
					try {
						this.streetCategory = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						this.streetCategory = 1;
					}
				} else {
					this.streetCategory = 1;
				}
			}
		} else if (name.equals("tracks")) {
			this.parseSection = 2;
			this.parseState = 2;
		} else if (name.equals("tjam_tracks")) {
			try {
				name = attr.get("error");
				// A missing or blank error gives -1, the only code onJamsDownloaded stores.
				if (name != null && name.trim().length() > 0) {
					this.errorCode = Integer.parseInt(name);
				} else {
					this.errorCode = -1;
				}
			} catch (Exception exc) {
				// An error that isn't a number has no code, but the tile is still discarded.
				this.errorCode = 0;
			}
		} else if (name.equals("meta")) {
			this.parseSection = 1;
			this.parseState = 1;
		} else if (this.parseSection == 1) {
			if (name.equals("time")) {
				this.parseState = 3;
			} else if (name.equals("next_update")) {
				this.parseState = 4;
			} else if (name.equals("informer_expire_in")) {
				this.parseState = 5;
			} else if (name.equals("jams_expire_in")) {
				this.parseState = 6;
			} else if (name.equals("retry_timeout")) {
				this.parseState = 7;
			} else if (name.equals("jam_informers")) {
				this.parseSection = 8;
				this.parseState = 8;
			}
		} else if (this.parseSection == 8 && name.equals("informer")) {
			try {
				double lat = Double.parseDouble(attr.get("lat"));
				double lon = Double.parseDouble(attr.get("lon"));
				int value = Integer.parseInt(attr.get("value"));
				String colorString = attr.get("color");
				JamInformer informer = new JamInformer(lat, lon, value, colorString);
				
				// The array doubles from 20 slots when full.
				if (this.informerCount >= this.informers.length) {
					JamInformer[] grown = new JamInformer[this.informers.length << 1];
					System.arraycopy(this.informers, 0, grown, 0, this.informers.length);
					this.informers = grown;
				}

				this.informers[this.informerCount] = informer;
				++this.informerCount;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void writeChars(char[] chars, int length) {
		String str = null;
		// Track text is read straight from chars without building a String.
		if (this.parseState != 9) {
			str = new String(chars, 0, length);
		}

		switch (this.parseState) {
		case 2:
		case 8:
		default:
			break;

		case 3:
			// A non-numeric time is not caught here; it throws out of writeChars and ends the
			// parse.
			this.time = Long.parseLong(str);
			break;

		case 4:
			try {
				// Seconds become milliseconds, so 60 gives 60000; a bad value falls back to
				// 120000.
				this.nextUpdateMs = Integer.parseInt(str) * 1000;
			} catch (Exception e) {
				this.nextUpdateMs = 120000;
			}
			break;

		case 5:
			try {
				Integer.parseInt(str);
			} catch (Exception e) {
			}
			break;

		case 6:
			try {
				// The same conversion for jams expiry, falling back to 600000 on a bad value.
				this.jamsTimeoutMs = Integer.parseInt(str) * 1000;
			} catch (Exception e) {
				this.jamsTimeoutMs = 600000;
			}
			break;

		case 7:
			try {
				Integer.parseInt(str);
			} catch (Exception e) {
			}
			break;

		case 9:
			try {
				Thread.yield();
				// The capacity assumes one int per 7 chars, with a minimum of 2; the array doubles
				// when fewer than two slots remain.
				JamTrack track = new JamTrack(this.styleId, this.avgSpeed, this.streetCategory, length / 7);
				GeoPoint point = new GeoPoint();
				int valueStart = 0;
				boolean latValueParsed = false;

				// space-separated "lat lon" pairs
				for (int pos = 0; pos < length; ++pos) {
					// A value counts only when a space follows it, so a last number without a
					// trailing space is dropped. Example: "55.7 37.6 55.8 37.7 " gives capacity 2;
					// the first pair fills it, the second doubles it to 4, and count ends at 4.
					if (chars[pos] == ' ') {
						double value = Utils.a(chars, valueStart, pos);

						if (latValueParsed) {
							// last value was lat, then lets set lon!
							point.setLon(value);
							latValueParsed = false;

							if (track.count >= track.coords.length - 1) {
								int[] grown = new int[track.coords.length << 1];
								System.arraycopy(track.coords, 0, grown, 0, track.coords.length);
								track.coords = grown;
							}

							// toXY writes into the reused track.point, and each point widens the
							// min/max box.
							MapPoint xy = CoordConversion.toXY(point, track.point);
							int pointX = (int) xy.x;
							int pointY = (int) xy.y;
							if (pointX < track.minX) {
								track.minX = pointX;
							}

							if (pointY < track.minY) {
								track.minY = pointY;
							}

							if (pointX > track.maxX) {
								track.maxX = pointX;
							}

							if (pointY > track.maxY) {
								track.maxY = pointY;
							}

							track.coords[track.count++] = pointX;
							track.coords[track.count++] = pointY;
						} else {
							point.setLat(value); // lets set lat
							latValueParsed = true;
						}

						valueStart = pos + 1;
					}
				}

				// tracks doubles from 50 slots when full. An exception anywhere in this case drops
				// only this track.
				if (this.trackCount >= this.tracks.length) {
					JamTrack[] grown = new JamTrack[this.tracks.length << 1];
					System.arraycopy(this.tracks, 0, grown, 0, this.tracks.length);
					this.tracks = grown;
				}

				// The scratch point used by toXY is dropped before the track is kept.
				track.point = null;
				this.tracks[this.trackCount] = track;
				++this.trackCount;
			} catch (Throwable e) {
			}
			break;
		}
		this.parseState = 0;
	}

	/**
	 * True once nextUpdateMs has passed since creation; refreshJams then asks for a replacement.
	 */
	final boolean isUpdateDue() {
		return System.currentTimeMillis() > this.timestamp + this.nextUpdateMs;
	}

	/**
	 * True once jamsTimeoutMs has passed since creation; refreshJams may then drop the tile.
	 */
	final boolean isJamsExpired() {
		return System.currentTimeMillis() > this.timestamp + this.jamsTimeoutMs;
	}
}
