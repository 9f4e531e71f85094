/*
 * Carries one cell and Wi-Fi query (mcc, mnc, cid, lac, access-point list, signal). It also acts
 * as the XML handler that reads the reply into coordinates, projected map x/y, a distance, a
 * status and error text. parse resets the reply fields, feeds the stream to XmlParser and reports
 * whether an error or coordinates element was handled. equals compares only the query fields, and
 * hashCode uses only cid and lac, which equal objects share.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class LocationResult extends XmlHandler {
    public float latitude;
    public float longitude;
    public long mapX;
    public long mapY;
    public int distance;
    public int status;
    public String errorText;
    private boolean parsed;
    private boolean inErrorElement;
    public String mcc;
    public String mnc;
    public int cid;
    public int lac;
    public String wifiAccessPoints;
    public int signalDbm;
    public boolean signalKnown;

    public LocationResult() {
        this.inErrorElement = false;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null && this.getClass() == obj.getClass()) {
            LocationResult other = (LocationResult)obj;
            // Strings compare null-safely; signal and reply fields are ignored.
            if ((this.mcc == null ? other.mcc == null : this.mcc.equals(other.mcc)) && (this.mnc == null ? other.mnc == null : this.mnc.equals(other.mnc)) && this.cid == other.cid && this.lac == other.lac && (this.wifiAccessPoints == null && other.wifiAccessPoints == null || this.wifiAccessPoints != null && this.wifiAccessPoints.equals(other.wifiAccessPoints))) {
                eq = true;
            }

        }
        return eq;
    }

    @Override
    public final void write(String s) {
    }

    @Override
    public final void writeWithAttributes(String tag, XmlAttributes attributes) {
        // An error element also counts as parsed, so parse returns true; callers tell it apart by
        // status 1.
        if (tag.equals("error")) {
            this.status = 1;
            this.inErrorElement = true;
            this.parsed = true;
        } else if (tag.equals("coordinates")) {
            try {
                // A missing attribute makes parseFloat throw. The outer catch absorbs it and
                // leaves parsed false.
                this.latitude = Float.parseFloat(attributes.get("latitude"));
                this.longitude = Float.parseFloat(attributes.get("longitude"));
                MapPoint mapPoint = CoordConversion.toXY(new GeoPoint(this.latitude, this.longitude), null);
                this.mapX = mapPoint.x;
                this.mapY = mapPoint.y;

                try {
                    // The second point is optional; without it distance stays 0.
                    float nearLatitude = Float.parseFloat(attributes.get("nlatitude"));
                    float nearLongitude = Float.parseFloat(attributes.get("nlongitude"));
                    // converts into mapPoint, which then holds the second position
                    CoordConversion.toXY(new GeoPoint(nearLatitude, nearLongitude), mapPoint);
                    long deltaX = this.mapX - mapPoint.x;
                    long deltaY = this.mapY - mapPoint.y;
                    // Straight-line distance in map units: deltas of 3 and 4 give 5.
                    this.distance = (int)Math.sqrt((double)(deltaX * deltaX + deltaY * deltaY));
                } catch (Exception e) {
                    this.distance = 0;
                }

                this.parsed = true;
            } catch (Exception e) {
            }

        }
    }

    @Override
    public final void writeChars(char[] data, int data_len) {
        if (this.inErrorElement) {
            // Each call overwrites errorText, so only the last text chunk is kept. The flag is
            // cleared only when a parse starts, so later text of the reply also lands here.
            this.errorText = new String(data, 0, data_len);
        }

    }

    public final boolean parse(InputStream in) {
        try {
            this.parsed = false;
            this.status = 0;
            this.errorText = null;
            this.inErrorElement = false;
            XmlParser.parse(this, new InputStreamReader(in));
        } catch (Throwable e) {
        }

        // Failures are swallowed, so the result reflects only the elements handled before the
        // error.
        return this.parsed;
    }

    @Override
    public final int hashCode() {
        // Example: cid 10 and lac 2 give (10 + 51) * 17 + 2 = 1039.
        return (this.cid + 51) * 17 + this.lac;
    }
}
