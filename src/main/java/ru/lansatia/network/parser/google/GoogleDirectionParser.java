/*
 * Turns a directions JSON response into DirectionRouteArrayList. parse checks the top-level status
 * and either throws or passes "routes" to parseRoutes. Routes are built from nested loops over
 * routes, their legs and each leg's steps, each level filling its own DTO. Durations become
 * milliseconds, and each route is stamped with the time it was parsed.
 */
package ru.lansatia.network.parser.google;

import com.jalnetro.networkqueue.parser.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.dto.direction.DirectionLegArrayList;
import ru.lansatia.dto.direction.DirectionLegDto;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.dto.direction.DirectionRouteDto;
import ru.lansatia.dto.direction.DirectionStepArrayList;
import ru.lansatia.dto.direction.DirectionStepDto;
import ru.lansatia.exception.GoogleDirectionException;

public class GoogleDirectionParser implements Parser<DirectionRouteArrayList> {
    /**
     * Known status values of the response. Only STATUS_OK is compared here; any other status is
     * rethrown as text.
     */
    public static final String STATUS_OK = "OK";
    public static final String STATUS_NOT_FOUND = "NOT_FOUND";
    public static final String STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    public static final String STATUS_MAX_WAYPOINTS_EXCEEDED = "MAX_WAYPOINTS_EXCEEDED";
    public static final String STATUS_INVALID_REQUEST = "INVALID_REQUEST";
    public static final String STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    public static final String STATUS_REQUEST_DENIED = "REQUEST_DENIED";
    public static final String STATUS_UNKNOWN_ERROR = "UNKNOWN_ERROR";

    @Override
    public DirectionRouteArrayList parse(final String directions) throws JSONException,
            GoogleDirectionException {
        final JSONObject raw = new JSONObject(directions);
        // getString throws JSONException when "status" is missing, so a body without it never
        // reaches the routes.
        final String status = raw.getString("status");

        if (STATUS_OK.equals(status)) {
            final JSONArray routesJson = raw.getJSONArray("routes");
            return parseRoutes(routesJson);
        }
        // Every status other than OK, including ZERO_RESULTS, ends in GoogleDirectionException
        // carrying the raw status string.
        throw new GoogleDirectionException(status);
    }

    /**
     * Builds a new DTO for each route, leg and step. Children are attached to their parent before
     * the parent's own fields are filled.
     */
    private static DirectionRouteArrayList parseRoutes(final JSONArray routesJson) throws
            JSONException {
        final DirectionRouteArrayList routes = new DirectionRouteArrayList();

        for (int i = 0; i < routesJson.length(); i++) {
            final DirectionRouteDto currentRoute = new DirectionRouteDto();

            final JSONObject routeJson = routesJson.getJSONObject(i);

            // optJSONArray returns null when "legs" is absent.
            final JSONArray legsJson = routeJson.optJSONArray("legs");
            final DirectionLegArrayList legs = new DirectionLegArrayList();

            for (int j = 0; j < legsJson.length(); j++) {
                final DirectionLegDto currentLeg = new DirectionLegDto();

                final JSONObject legJson = legsJson.getJSONObject(j);

                final JSONArray stepsJson = legJson.optJSONArray("steps");
                final DirectionStepArrayList steps = new DirectionStepArrayList();

                for (int k = 0; k < stepsJson.length(); k++) {
                    final DirectionStepDto currentStep = new DirectionStepDto();

                    final JSONObject stepJson = stepsJson.getJSONObject(k);

                    // optString gives "" when travel_mode is absent.
                    currentStep.setTravelMode(stepJson.optString("travel_mode"));

                    final JSONObject startLocation = stepJson.optJSONObject("start_location");
                    if (startLocation != null) {
                        // optDouble returns NaN for a missing lat or lng. When the whole location
                        // object is missing, the setters are skipped and the DTO keeps its own
                        // default.
                        currentStep.setStartLocationLat(startLocation.optDouble("lat"));
                        currentStep.setStartLocationLng(startLocation.optDouble("lng"));
                    }

                    final JSONObject endLocation = stepJson.optJSONObject("end_location");
                    if (endLocation != null) {
                        currentStep.setEndLocationLat(endLocation.optDouble("lat"));
                        currentStep.setEndLocationLng(endLocation.optDouble("lng"));
                    }

                    final JSONObject polyLineJson = stepJson.optJSONObject("polyline");
                    if (polyLineJson != null) {
                        currentStep.setPolyline(polyLineJson.optString("points"));
                    }

                    final JSONObject durationJson = stepJson.optJSONObject("duration");
                    if (durationJson != null) {
                        currentStep.setDurationText(durationJson.optString("text"));
                        // The seconds value is scaled to milliseconds, e.g. 125 becomes 125000. An
                        // absent "value" gives 0.
                        currentStep.setDurationValue(durationJson.optLong("value") * 1000);
                    }

                    final JSONObject distanceJson = stepJson.optJSONObject("distance");
                    if (distanceJson != null) {
                        currentStep.setDistanceText(distanceJson.optString("text"));
                        // Distance is stored unscaled, unlike duration.
                        currentStep.setDistanceValue(distanceJson.optLong("value"));
                    }

                    steps.add(currentStep);
                }

                currentLeg.setSteps(steps);

                final JSONObject startLocation = legJson.optJSONObject("start_location");
                if (startLocation != null) {
                    currentLeg.setStartLocationLat(startLocation.optDouble("lat"));
                    currentLeg.setStartLocationLng(startLocation.optDouble("lng"));
                }

                final JSONObject endLocation = legJson.optJSONObject("end_location");
                if (endLocation != null) {
                    currentLeg.setEndLocationLat(endLocation.optDouble("lat"));
                    currentLeg.setEndLocationLng(endLocation.optDouble("lng"));
                }

                final JSONObject durationJson = legJson.optJSONObject("duration");
                if (durationJson != null) {
                    currentLeg.setDurationText(durationJson.optString("text"));
                    currentLeg.setDurationValue(durationJson.optLong("value") * 1000);
                }
                // Runs after plain duration, so when present it overwrites both text and value.
                // For example, duration 600 and duration_in_traffic 720 leave 720000.
                final JSONObject durationInTrafficJson = legJson.optJSONObject("duration_in_traffic");
                if (durationInTrafficJson != null) {
                    currentLeg.setDurationText(durationInTrafficJson.optString("text"));
                    currentLeg.setDurationValue(durationInTrafficJson.optLong("value") * 1000);
                }

                final JSONObject distanceJson = legJson.optJSONObject("distance");
                if (distanceJson != null) {
                    currentLeg.setDistanceText(distanceJson.optString("text"));
                    currentLeg.setDistanceValue(distanceJson.optLong("value"));
                }

                // Addresses default to "" when absent.
                currentLeg.setStartAddress(legJson.optString("start_address"));
                currentLeg.setEndAddress(legJson.optString("end_address"));

                legs.add(currentLeg);
            }

            currentRoute.setLegs(legs);

            final JSONObject overviewPolyLineJson = routeJson.optJSONObject("overview_polyline");
            if (overviewPolyLineJson != null) {
                currentRoute.setPolyline(overviewPolyLineJson.optString("points"));
            }

            // Each corner is set only if its own object exists, so one missing corner does not
            // block the other.
            final JSONObject boundsJson = routeJson.optJSONObject("bounds");
            if (boundsJson != null) {
                final JSONObject boundsSwJson = boundsJson.optJSONObject("southwest");
                final JSONObject boundsNeJson = boundsJson.optJSONObject("northeast");

                if (boundsSwJson != null) {
                    currentRoute.setSouthwestLat(boundsSwJson.optDouble("lat"));
                    currentRoute.setSouthwestLng(boundsSwJson.optDouble("lng"));
                }
                if (boundsNeJson != null) {
                    currentRoute.setNortheastLat(boundsNeJson.optDouble("lat"));
                    currentRoute.setNortheastLng(boundsNeJson.optDouble("lng"));
                }
            }

            // The order list is always set, and is empty when waypoint_order is absent.
            final ArrayList<Integer> waypointOrder = new ArrayList<>();
            final JSONArray waypointOrderJson = routeJson.optJSONArray("waypoint_order");
            if (waypointOrderJson != null) {
                for (int j = 0; j < waypointOrderJson.length(); j++) {
                    // optInt returns 0 for an entry that is not a number.
                    waypointOrder.add(waypointOrderJson.optInt(j));
                }
            }
            currentRoute.setWaypointOrder(waypointOrder);

            // Each route takes its own System.currentTimeMillis at this point, so routes in one
            // response can differ by a few milliseconds.
            currentRoute.setTimeStamp(System.currentTimeMillis());

            routes.routes.add(currentRoute);
        }
        return routes;
    }
}
