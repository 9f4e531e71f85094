/*
 * Serialises one LocationDto into a JSON body posted to positions, and SimpleOkResultParser reads
 * the reply into a Boolean. getBody copies each plain getter into a key of the same name.
 * userStatus, wifiState and cellType go through their String getters, and only when the raw value
 * is set. batteryChargerType always goes through its String getter. gpsWorkedPeriods is sent as an
 * array only when present.
 */
package ru.lansatia.network.requests.settings;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.dto.LocationDto;
import ru.lansatia.network.parser.SimpleOkResultParser;
import ru.lansatia.network.requests.PostRestRequest;

/**
 * Sends one tracked position with the device state around it; a field that is not known is left
 * out.
 */
public class PostPositionRequest extends PostRestRequest<Boolean> {
    private static final String TAG = PostPositionRequest.class.getSimpleName();

    private LocationDto location;

    public PostPositionRequest(Context context, LocationDto location) {
        super(context, "positions");
        parser = new SimpleOkResultParser();
        this.location = location;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    protected String getBody() throws JSONException {
        JSONObject body = new JSONObject();
        // Plain values are put directly; org.json drops a null value, so a getter that returns
        // null leaves its key out of the body.
        body.put("id", location.getId());
        body.put("latitude", location.getLatitude());
        body.put("longitude", location.getLongitude());
        body.put("accuracy", location.getAccuracy());
        body.put("gpsLocationCreateTime", location.getGpsLocationCreateTime());
        body.put("locationDtoCreateTime", location.getLocationDtoCreateTime());
        body.put("speed", location.getSpeed());
        body.put("provider", location.getProvider());
        body.put("absenceReason", location.getAbsenceReason());
        body.put("batteryLevelPrs", location.getBatteryLevelPrs());
        body.put("distanceFromLastLocation", location.getDistanceFromLastLocation());
        body.put("airplaneMode", location.getAirplaneMode());
        body.put("isGpsEnabled", location.getIsGpsEnabled());
        body.put("gpsSatelliteCount", location.getGpsSatelliteCount());
        // Checked first because toJsonArray is called on the periods object; when there are no
        // periods the key is absent.
        if (location.getGpsWorkedPeriods() != null) {
            body.put("gpsWorkedPeriods", location.getGpsWorkedPeriods().toJsonArray());
        }
        if (location.getUserStatus() != null) {
            // The null check is on the raw status while its String form is sent, so the String
            // getter runs only when a status exists.
            body.put("userStatus", location.getUserStatusString());
        }
        // This key has no null check; whatever the String getter returns is put, and a null result
        // leaves the key out.
        body.put("batteryChargerType", location.getBatteryChargerTypeString());
        if (location.getWifiState() != null) {
            body.put("wifiState", location.getWifiStateString());
        }
        body.put("wiFiSignalStrength", location.getWiFiSignalStrength());
        body.put("wiFiSSID", location.getWiFiSSID());
        body.put("cellSignalStrength", location.getCellSignalStrength());
        body.put("cellId", location.getCellId());
        body.put("cellOperator", location.getCellOperator());
        if (location.getCellType() != null) {
            body.put("cellType", location.getCellTypeString());
        }
        return body.toString();
    }
}
