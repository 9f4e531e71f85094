/*
 * Builds a GET query for a route between two points and parses the reply with
 * GoogleDirectionParser into a DirectionRouteArrayList. The base path is empty because
 * setFullRequestUrl replaces the URL with the directions_url string resource. getParams then
 * supplies origin, destination, any waypoints and the travel mode. setOrigin lets a caller move
 * the start point on the same object before the parameters are built.
 */
package ru.lansatia.network.requests.google;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ru.lansatia.R;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.network.parser.google.GoogleDirectionParser;
import ru.lansatia.network.requests.GetRestRequest;

/**
 * Asks the directions service (string directions_url) for a route from origin to destination,
 * through optimized waypoints when there are any.
 */
public class GetDirectionsRequest extends GetRestRequest<DirectionRouteArrayList> {
    private static final String TAG = GetDirectionsRequest.class.getSimpleName();

    private LatLngSerializable origin;
    private LatLngSerializable destination;
    private ArrayList<LatLngSerializable> waypoints;
    private String travelMode;

    public GetDirectionsRequest(Context context, LatLngSerializable origin, LatLngSerializable destination,
                                ArrayList<LatLngSerializable> waypoints, String travelMode) {
        super(context, "");
        parser = new GoogleDirectionParser();
        this.origin = origin;
        this.destination = destination;
        this.waypoints = waypoints;
        this.travelMode = travelMode;
    }

    @Override
    protected void setFullRequestUrl(Context context, String path) {
        // The path argument is ignored here, so the whole URL comes from resources.
        requestUrl = context.getString(R.string.directions_url);
    }

    public void setOrigin(LatLngSerializable origin) {
        this.origin = origin;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("origin", toParam(origin)));
        params.add(new BasicNameValuePair("destination", toParam(destination)));
        // Waypoints are sent only when the list holds at least one point, and optimize:true comes
        // first so the service may reorder them. For example, two points give
        // optimize:true|55.750000,37.620000|55.760000,37.630000.
        if (waypoints != null && !waypoints.isEmpty()) {
            StringBuilder points = new StringBuilder("optimize:true");
            for (LatLngSerializable waypoint : waypoints) {
                points.append('|').append(toParam(waypoint));
            }
            params.add(new BasicNameValuePair("waypoints", points.toString()));
        }
        params.add(new BasicNameValuePair("mode", travelMode));
        return params;
    }

    private static String toParam(LatLngSerializable point) {
        // Locale.US keeps the decimal separator a dot whatever the device locale, and six decimals
        // give about 0.1 m precision. For example, 55.7558, 37.6173 becomes 55.755800,37.617300. A
        // null point throws NullPointerException on the field access.
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }
}
