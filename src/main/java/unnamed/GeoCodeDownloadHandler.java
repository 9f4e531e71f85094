/*
 * Reverse-geocodes one GeoPoint through the download framework. onCreateDownloadJob builds the
 * request URL from the point. When the job completes, onFinishDownload decodes the response, which
 * may be gzipped, into a fresh GeoCode and reports it to the listener. The XML is walked with a
 * small state machine that fills the GeoCode from the attributes of object elements inside
 * result/addresses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.yandex.yandexmapkit.map.GeoCode;
import ru.yandex.yandexmapkit.map.GeoCodeListener;
import ru.yandex.yandexmapkit.net.DownloadHandler;
import ru.yandex.yandexmapkit.net.DownloadJob;
import ru.yandex.yandexmapkit.net.Downloader;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

public final class GeoCodeDownloadHandler implements DownloadHandler {
	private GeoPoint point;
	private GeoCodeListener listener;
	
	public GeoCodeDownloadHandler(GeoCodeListener listener, GeoPoint point) {
		this.listener = listener;
		this.point = point;
	}

	/**
	 * State 0 means before any result, 1 inside result, 2 inside addresses and 3 inside an object.
	 * Only an object start tag seen in state 2 is read, so objects nested in another object are
	 * skipped, and each later top-level object overwrites the fields set by the one before it. A
	 * result tag at any depth resets the state to 1.
	 */
	private static void parseGeoCodeXml(InputStream stream, GeoCode geoCode) throws IOException, XmlPullParserException {
		int state = 0;
		final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		final XmlPullParser parser = factory.newPullParser();
		parser.setInput(stream, null);
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				final String name = parser.getName();
				if (name.equals("result")) {
					state = 1;
				} else if (state == 1 && name.equals("addresses")) {
					state = 2;
				} else if (state == 2 && name.equals("object")) {
					geoCode.setKind(parser.getAttributeValue(null, "kind"));
					int zoomId = 0;
					try {
						// A missing or non-numeric zoomid makes parseInt throw, leaving the zoom
						// id at 0.
						zoomId = Integer.parseInt(parser.getAttributeValue(null, "zoomid"));
					} catch (Exception ex) {}
					geoCode.setZoomId(zoomId);
					GeoPoint p = null;
					try {
						p = Utils.parseGeoPoint(parser.getAttributeValue(null, "ll"), true);
					} catch (Exception ex) {}
					// When ll fails to parse, the geographic and map points stay unset, while
					// title and subtitle are still copied.
					if (p != null) {
						geoCode.setGeoPoint(p);
						geoCode.setMapPoint(CoordConversion.toXY(p, null));
					}
					geoCode.setTitle(parser.getAttributeValue(null, "title"));
					geoCode.setSubtitle(parser.getAttributeValue(null, "subtitle"));
					state = 3;
				}
				break;
			case XmlPullParser.END_TAG:
				final String name1 = parser.getName();
				if (state == 3 && name1.equals("object")) {
					state = 2;
				} else if (state == 2 && name1.equals("addresses")) {
					state = 1;
				}
				break;
			}
			event = parser.next();
		}
	}

	/**
	 * Returns true only for an HTTP 200 response with data that parsed without throwing; a body
	 * with no matching object still returns true with an empty GeoCode. Gzip is detected from the
	 * response bytes themselves.
	 */
	private static boolean handleResponse(DownloadJob job, GeoCode geoCode) {
		boolean result = false;
		if (job.getResponseCode() == 200 && job.getData() != null) {
			InputStream is = null;
			InputStream response = new ByteArrayInputStream(job.getData());
			try {
				if (job.getData() != null) {
					is = Utils.isGzipped(job.getData()) ? new GZIPInputStream(response) : response;
					parseGeoCodeXml(is, geoCode);
				}
			} catch (Throwable ex) {
				return result;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioex) {
					}
				}
			}
			result = true;
		}
		return result;
	}
	
	@Override
	public final DownloadJob onCreateDownloadJob(int downloadId) {
		final String host = Downloader.getServer(2);
		// The URL is the server address followed by /geocode?ll=<lat>,<lon>&ver=2&gzip, with
		// latitude first.
		final StringBuilder url = new StringBuilder(host).append("/geocode?")
				.append("ll=")
				.append(Utils.formatCoord(this.point.getLat()))
				.append(',')
				.append(Utils.formatCoord(this.point.getLon()))
				.append("&ver=2")
				.append("&gzip");
		return new DownloadJob(1, url.toString(), this);
	}

	@Override
	public final boolean onFinishDownload(DownloadJob job, boolean success) {
		boolean result = false;
		GeoCode geoCode = new GeoCode();
		// A parsed response delivers the GeoCode, and an unparsed one with success set delivers
		// null. Otherwise the listener is not called and false is returned.
		if (handleResponse(job, geoCode)) {
			this.listener.onFinishGeoCode(geoCode);
			result = true;
		} else if (success) {
			this.listener.onFinishGeoCode(null);
			result = true;
		}
		return result;
	}

	@Override
	public final void onStartDownload(int downloadId) {
	}
}
