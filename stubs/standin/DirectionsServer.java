/*
 * Stand-in for the directions service (the map provider's route web service), which can't be had
 * here. A small HTTP server on the JDK's com.sun.net.httpserver at
 * http://127.0.0.1:8090/directions/json that computes routes from the request's points: straight
 * legs between consecutive points, split into a few steps, with haversine distances, durations from
 * a speed per travel mode, encoded polylines and, for optimize:true, a nearest-neighbour order of
 * the waypoints. It answers in the JSON that GoogleDirectionParser reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DirectionsServer implements HttpHandler {
    public static final int PORT = 8090;
    private static final int STEPS_PER_LEG = 3;
    private static final double EARTH_RADIUS_METRES = 6371000;
    /** Town speeds in km/h. */
    private static final Map<String, Double> SPEEDS = Map.of("driving", 30.0, "transit", 20.0, "bicycling", 15.0, "walking", 5.0);

    private final HttpServer server;

    private DirectionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/directions/json", this);
        server.start();
    }

    public static DirectionsServer start(int port) throws IOException {
        return new DirectionsServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("Directions service stand-in on http://127.0.0.1:" + PORT + "/directions/json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = directions(parameters(exchange.getRequestURI().getRawQuery())).toString();
        } catch (JSONException e) {
            answer = "{\"status\":\"UNKNOWN_ERROR\",\"routes\":[]}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    /**
     * Any key parameter is ignored, so a request without one still gets routes; the real service
     * refuses such requests with REQUEST_DENIED.
     */
    private static JSONObject directions(Map<String, String> parameters) throws JSONException {
        String mode = parameters.getOrDefault("mode", "driving");
        String origin = parameters.get("origin");
        String destination = parameters.get("destination");
        if (origin == null || destination == null || !SPEEDS.containsKey(mode)) {
            return status("INVALID_REQUEST");
        }
        List<String> waypoints = new ArrayList<>(List.of(parameters.getOrDefault("waypoints", "").split("\\|")));
        boolean optimize = waypoints.get(0).equals("optimize:true");
        waypoints.removeIf(waypoint -> waypoint.isEmpty() || waypoint.startsWith("optimize:"));

        List<double[]> points = new ArrayList<>();
        for (String text : waypoints) {
            points.add(point(text));
        }
        double[] start = point(origin);
        double[] end = point(destination);
        if (start == null || end == null || points.contains(null)) {
            // A point that isn't "lat,lng" would need geocoding, which this service doesn't do.
            return status("ZERO_RESULTS");
        }
        // Waypoints are ordered greedily by nearest neighbour, so waypoint_order can differ from
        // the real service's optimised order for the same points.
        List<Integer> waypointOrder = optimize ? nearestNeighbourOrder(start, points) : identity(points.size());
        List<double[]> stops = new ArrayList<>();
        stops.add(start);
        for (int index : waypointOrder) {
            stops.add(points.get(index));
        }
        stops.add(end);
        for (double[] stop : stops) {
            if (Math.abs(stop[0]) > 90 || Math.abs(stop[1]) > 180) {
                return status("INVALID_REQUEST");
            }
        }

        double speed = SPEEDS.get(mode) / 3.6;
        JSONArray legs = new JSONArray();
        List<double[]> overview = new ArrayList<>();
        overview.add(start);
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] from = stops.get(i);
            double[] to = stops.get(i + 1);
            JSONArray steps = new JSONArray();
            List<double[]> legPoints = new ArrayList<>();
            legPoints.add(from);
            // Each leg is a straight line cut into STEPS_PER_LEG equal steps with no instructions
            // text, unlike the real service, whose steps follow roads and carry instructions for
            // each turn.
            for (int k = 0; k < STEPS_PER_LEG; k++) {
                double[] stepStart = between(from, to, (double) k / STEPS_PER_LEG);
                double[] stepEnd = between(from, to, (double) (k + 1) / STEPS_PER_LEG);
                legPoints.add(stepEnd);
                steps.put(part(stepStart, stepEnd, speed)
                        .put("travel_mode", mode.toUpperCase(Locale.ROOT))
                        .put("polyline", new JSONObject().put("points", encode(List.of(stepStart, stepEnd)))));
            }
            overview.addAll(legPoints.subList(1, legPoints.size()));
            legs.put(part(from, to, speed).put("steps", steps)
                    .put("start_address", address(from)).put("end_address", address(to)));
        }

        JSONObject route = new JSONObject()
                .put("legs", legs)
                .put("overview_polyline", new JSONObject().put("points", encode(overview)))
                .put("bounds", bounds(stops))
                .put("waypoint_order", new JSONArray(waypointOrder));
        return status("OK").put("routes", new JSONArray().put(route));
    }

    /** A leg or step from a to b: its ends, distance and duration. */
    private static JSONObject part(double[] a, double[] b, double speed) throws JSONException {
        // Distance is the straight great-circle length and duration is that length at the mode's
        // fixed speed, with no road network or traffic as the real service uses.
        long metres = Math.round(distance(a, b));
        long seconds = Math.round(metres / speed);
        return new JSONObject()
                .put("start_location", location(a))
                .put("end_location", location(b))
                .put("distance", new JSONObject().put("value", metres).put("text", distanceText(metres)))
                .put("duration", new JSONObject().put("value", seconds).put("text", durationText(seconds)));
    }

    /** Waypoint indexes, each time taking the nearest one not yet visited. */
    private static List<Integer> nearestNeighbourOrder(double[] start, List<double[]> points) {
        List<Integer> order = new ArrayList<>();
        double[] current = start;
        while (order.size() < points.size()) {
            int nearest = -1;
            for (int i = 0; i < points.size(); i++) {
                if (!order.contains(i) && (nearest < 0
                        || distance(current, points.get(i)) < distance(current, points.get(nearest)))) {
                    nearest = i;
                }
            }
            order.add(nearest);
            current = points.get(nearest);
        }
        return order;
    }

    private static List<Integer> identity(int size) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            order.add(i);
        }
        return order;
    }

    private static double[] point(String text) {
        // The via: prefix is only stripped, so such a point becomes a full stop that splits the
        // route into separate legs, whereas the real service passes through it inside a single
        // leg.
        String[] parts = text.replace("via:", "").split(",");
        try {
            return parts.length == 2
                    ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double[] between(double[] a, double[] b, double fraction) {
        return new double[]{a[0] + (b[0] - a[0]) * fraction, a[1] + (b[1] - a[1]) * fraction};
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }

    /** The encoded polyline algorithm format: deltas of coordinates times 1e5, 5-bit chunks. */
    private static String encode(List<double[]> points) {
        StringBuilder result = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, result);
            encodeValue(lng - lastLng, result);
            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    private static void encodeValue(long value, StringBuilder result) {
        long shifted = value < 0 ? ~(value << 1) : value << 1;
        while (shifted >= 0x20) {
            result.append((char) ((0x20 | (shifted & 0x1f)) + 63));
            shifted >>= 5;
        }
        result.append((char) (shifted + 63));
    }

    private static JSONObject bounds(List<double[]> points) throws JSONException {
        double south = 90;
        double west = 180;
        double north = -90;
        double east = -180;
        for (double[] point : points) {
            south = Math.min(south, point[0]);
            north = Math.max(north, point[0]);
            west = Math.min(west, point[1]);
            east = Math.max(east, point[1]);
        }
        return new JSONObject().put("southwest", location(new double[]{south, west}))
                .put("northeast", location(new double[]{north, east}));
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    /**
     * The address is just the coordinates as text, not a street address as the real service
     * returns.
     */
    private static String address(double[] point) {
        return String.format(Locale.ROOT, "%.6f,%.6f", point[0], point[1]);
    }

    private static String distanceText(long metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text = minutes % 60 == 1 ? "1 min" : minutes % 60 + " mins";
        return minutes < 60 ? text : minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + text;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status).put("routes", new JSONArray());
    }
}
