/*
 * Stand-in for the map kit's servers, which can't be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver at http://127.0.0.1:8091/ that computes each answer from the request:
 * the startup XML (uuid, query hosts pointing back at this server, the map layer), map tiles (the
 * binary format TileHeader reads, wrapping a plain PNG generated per tile), the traffic styles and
 * traffic tiles (tracks and informers from the roads in roads.txt, clipped to the requested box),
 * reverse geocoding (the nearest place in places.txt) and cell/Wi-Fi location (cells.txt).
 * It answers on any path prefix by the last path segment, so the kit's host setting may end in
 * a path such as /mapkit.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public final class MapServer implements HttpHandler {
    public static final int PORT = 8091;
    public static final String ROADS_FILE = "stubs/standin/roads.txt";
    public static final String PLACES_FILE = "stubs/standin/places.txt";
    public static final String CELLS_FILE = "stubs/standin/cells.txt";
    /** Tile side in pixels, as the kit draws them. */
    private static final int TILE_SIZE = 128;
    private static final int MAP_LAYER_VERSION = 1;
    /** The services that this server answers, by their names in MapConfigHandler.serviceNames. */
    private static final String[] QUERY_HOSTS = {"default", "tiles", "search", "trafficget", "cellid", "geocode", "wifipool"};
    /** Seconds: traffic data is renewed each period; tiles expire after JAMS_EXPIRE_IN. */
    private static final int NEXT_UPDATE = 120;
    private static final int JAMS_EXPIRE_IN = 600;
    /** A place further than this (metres) from the point isn't its address. */
    private static final double MAX_PLACE_DISTANCE = 30000;
    private static final double EARTH_RADIUS_METRES = 6371000;
    private static final double METRES_PER_DEGREE_OF_LATITUDE = 111320;
    /** Traffic styles by jam level group (free, slow, jammed, standing): colour RRGGBB and width. */
    private static final String[][] STYLES = {{"1", "33aa33", "4"}, {"2", "ffcc00", "4"}, {"3", "ee2222", "5"}, {"4", "882222", "5"}};

    private record City(double lat, double lon) {}
    private record Road(int city, int level, double speed, int category, List<double[]> points) {}
    private record Place(String kind, String zoom, double lat, double lon, String title, String subtitle) {}
    private record Cell(double lat, double lon, double radius) {}

    private final HttpServer server;
    private final List<City> cities = new ArrayList<>();
    private final List<Road> roads = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();
    /** Cells by "mcc mnc lac cid", access points by MAC (upper case, no colons). */
    private final Map<String, Cell> cells = new HashMap<>();

    private MapServer(int port) throws IOException {
        for (String[] fields : lines(ROADS_FILE)) {
            if (fields[0].equals("city")) {
                cities.add(new City(Double.parseDouble(fields[1]), Double.parseDouble(fields[2])));
                continue;
            }
            List<double[]> points = new ArrayList<>();
            for (int i = 3; i + 1 < fields.length; i += 2) {
                points.add(new double[]{Double.parseDouble(fields[i]), Double.parseDouble(fields[i + 1])});
            }
            roads.add(new Road(cities.size() - 1, Integer.parseInt(fields[0]), Double.parseDouble(fields[1]),
                    Integer.parseInt(fields[2]), points));
        }
        for (String[] fields : lines(PLACES_FILE)) {
            String[] names = String.join(" ", List.of(fields).subList(4, fields.length)).split("\\s*\\|\\s*");
            places.add(new Place(fields[0], fields[1], Double.parseDouble(fields[2]), Double.parseDouble(fields[3]),
                    names[0], names.length > 1 ? names[1] : ""));
        }
        for (String[] fields : lines(CELLS_FILE)) {
            int at = fields.length - 3;
            cells.put(String.join(" ", List.of(fields).subList(1, at)).toUpperCase(Locale.ROOT), new Cell(
                    Double.parseDouble(fields[at]), Double.parseDouble(fields[at + 1]), Double.parseDouble(fields[at + 2])));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static MapServer start(int port) throws IOException {
        return new MapServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("Map servers stand-in on http://127.0.0.1:" + PORT + "/");
    }

    /** The data lines of a file, split at blanks, comments (from #) left out. */
    private static List<String[]> lines(String file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) {
                lines.add(line.split("\\s+"));
            }
        }
        return lines;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
        byte[] answer;
        String type = "text/xml; charset=utf-8";
        try {
            switch (service) {
                case "startup" -> answer = xml(startup(parameters,
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/'))));
                case "tiles" -> {
                    answer = tile(Integer.parseInt(parameters.get("x")), Integer.parseInt(parameters.get("y")),
                            Integer.parseInt(parameters.get("z")));
                    type = "application/octet-stream";
                }
                case "tjamstyles.gz" -> {
                    answer = gzip(styles().getBytes(Charset.forName("windows-1251")));
                    type = "application/x-gzip";
                }
                case "jamsvec" -> answer = xml(traffic(parameters));
                case "geocode" -> answer = xml(geocode(point(parameters.get("ll"))));
                case "cellid_location" -> answer = xml(location(parameters));
                default -> answer = null;
            }
            if (answer != null && parameters.containsKey("gzip") && type.startsWith("text/xml")) {
                answer = gzip(answer);
            }
        } catch (RuntimeException e) {
            // A parameter missing or not a number.
            answer = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : answer.length == 0 ? 400 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            exchange.getResponseBody().write(answer);
        }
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

    /** The startup answer: the kit's uuid (a new one if it has none), this server for each service, the map layer. */
    private static String startup(Map<String, String> parameters, String base) {
        String uuid = parameters.getOrDefault("uuid", "");
        if (!uuid.matches("[0-9a-f]{32}")) {
            uuid = UUID.randomUUID().toString().replace("-", "");
        }
        StringBuilder xml = new StringBuilder("<startup>\n<uuid>").append(uuid).append("</uuid>\n<query_hosts>\n");
        for (String host : QUERY_HOSTS) {
            xml.append("<host type=\"").append(host).append("\">").append(escape(base)).append("</host>\n");
        }
        return xml.append("</query_hosts>\n<objectshowintervals>\n")
                .append("<interval object=\"semaphores\" min_zoom=\"4\" max_zoom=\"17\"/>\n</objectshowintervals>\n")
                .append("<map_layers>\n<l request=\"map\" id=\"1\" name=\"map\" ver=\"").append(MAP_LAYER_VERSION)
                .append("\" service=\"0\" size_in_pixels=\"").append(TILE_SIZE)
                .append("\" allows_night_mode=\"yes\"/>\n</map_layers>\n</startup>\n").toString();
    }

    /**
     * A tile: a 30-byte header (little-endian: total length u32 at 0, entry count u16 at 4, tile
     * side u16 at 6, MD5 of the image at 8, flags u16 at 24 (0: normal density), layer version u32
     * at 26), one 8-byte entry (index u16, kind u16 (1: PNG), length u32), then the PNG: one pale
     * colour that the tile's column, row and zoom pick, with a grid line on its top and left edges.
     */
    private static byte[] tile(int x, int y, int zoom) throws IOException {
        if (zoom < 0 || zoom > 23 || x < 0 || y < 0 || x >= 1 << zoom || y >= 1 << zoom) {
            return null;
        }
        BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB(((x * 7 + y * 13 + zoom * 29) % 36) / 36f, 0.15f, 0.95f);
        for (int row = 0; row < TILE_SIZE; row++) {
            for (int column = 0; column < TILE_SIZE; column++) {
                image.setRGB(column, row, row == 0 || column == 0 ? 0x999999 : colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] picture = png.toByteArray();
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(picture);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer data = ByteBuffer.allocate(38 + picture.length).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(38 + picture.length).putShort((short) 1).putShort((short) TILE_SIZE).put(hash)
                .putShort((short) 0).putInt(MAP_LAYER_VERSION)
                .putShort((short) 0).putShort((short) 1).putInt(picture.length).put(picture);
        return data.array();
    }

    private static String styles() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<tjamstyles>\n");
        for (String[] style : STYLES) {
            xml.append("<style id=\"").append(style[0]).append("\" color=\"").append(style[1])
                    .append("\" width=\"").append(style[2]).append("\"/>\n");
        }
        return xml.append("</tjamstyles>\n").toString();
    }

    /** Jam level 0..10 -> style id: 0-3 free, 4-6 slow, 7-8 jammed, 9-10 standing. */
    private static int style(int level) {
        return level <= 3 ? 1 : level <= 6 ? 2 : level <= 8 ? 3 : 4;
    }

    /**
     * The traffic in the box tl_lat, tl_lon (north-west) to br_lat, br_lon (south-east): each road
     * clipped to it, and an informer for each city with a road in it, its level the rounded mean of
     * its roads' levels.
     */
    private String traffic(Map<String, String> parameters) {
        double north = Double.parseDouble(parameters.get("tl_lat"));
        double west = Double.parseDouble(parameters.get("tl_lon"));
        double south = Double.parseDouble(parameters.get("br_lat"));
        double east = Double.parseDouble(parameters.get("br_lon"));
        long period = NEXT_UPDATE * 1000L;
        StringBuilder tracks = new StringBuilder();
        boolean[] seen = new boolean[cities.size()];
        for (Road road : roads) {
            for (List<double[]> part : clip(road.points(), south, west, north, east)) {
                if (road.city() >= 0) {
                    seen[road.city()] = true;
                }
                tracks.append(String.format(Locale.ROOT, "<track style_id=\"%d\" avg_speed=\"%.0f\" street_category=\"%d\">",
                        style(road.level()), road.speed(), road.category()));
                for (double[] point : part) {
                    // Each value ends in a blank: the kit takes a value when a blank follows it.
                    tracks.append(String.format(Locale.ROOT, "%.6f %.6f ", point[0], point[1]));
                }
                tracks.append("</track>\n");
            }
        }
        StringBuilder xml = new StringBuilder("<tjam_tracks>\n<meta>\n<time>")
                .append(System.currentTimeMillis() / period * period).append("</time>\n<next_update>").append(NEXT_UPDATE)
                .append("</next_update>\n<informer_expire_in>").append(JAMS_EXPIRE_IN).append("</informer_expire_in>\n<jams_expire_in>")
                .append(JAMS_EXPIRE_IN).append("</jams_expire_in>\n<retry_timeout>30</retry_timeout>\n<jam_informers>\n");
        for (int city = 0; city < cities.size(); city++) {
            int sum = 0;
            int count = 0;
            for (Road road : roads) {
                if (road.city() == city) {
                    sum += road.level();
                    count++;
                }
            }
            if (seen[city] && count > 0) {
                int value = Math.round((float) sum / count);
                xml.append(String.format(Locale.ROOT, "<informer lat=\"%.6f\" lon=\"%.6f\" value=\"%d\" color=\"%s\"/>\n",
                        cities.get(city).lat(), cities.get(city).lon(), value,
                        value <= 3 ? "green" : value <= 6 ? "yellow" : "red"));
            }
        }
        return xml.append("</jam_informers>\n</meta>\n<tracks>\n").append(tracks).append("</tracks>\n</tjam_tracks>\n").toString();
    }

    /** The pieces of the polyline inside the box (Liang-Barsky for each segment). */
    private static List<List<double[]>> clip(List<double[]> line, double south, double west, double north, double east) {
        List<List<double[]>> parts = new ArrayList<>();
        List<double[]> part = null;
        for (int i = 0; i + 1 < line.size(); i++) {
            double[] a = line.get(i);
            double[] b = line.get(i + 1);
            double[] p = {a[0] - b[0], b[0] - a[0], a[1] - b[1], b[1] - a[1]};
            double[] q = {a[0] - south, north - a[0], a[1] - west, east - a[1]};
            double enter = 0;
            double leave = 1;
            for (int k = 0; k < 4; k++) {
                if (p[k] == 0) {
                    enter = q[k] < 0 ? 2 : enter;
                } else if (p[k] < 0) {
                    enter = Math.max(enter, q[k] / p[k]);
                } else {
                    leave = Math.min(leave, q[k] / p[k]);
                }
            }
            if (enter >= leave) {
                part = null;
                continue;
            }
            if (part == null || enter > 0) {
                part = new ArrayList<>();
                parts.add(part);
                part.add(between(a, b, enter));
            }
            part.add(between(a, b, leave));
            if (leave < 1) {
                part = null;
            }
        }
        return parts;
    }

    private static double[] between(double[] a, double[] b, double fraction) {
        return new double[]{a[0] + (b[0] - a[0]) * fraction, a[1] + (b[1] - a[1]) * fraction};
    }

    /** The nearest place within MAX_PLACE_DISTANCE; its ll is "lon,lat". No object when none is near. */
    private String geocode(double[] point) {
        Place nearest = null;
        for (Place place : places) {
            double distance = distance(point[0], point[1], place.lat(), place.lon());
            if (distance <= MAX_PLACE_DISTANCE
                    && (nearest == null || distance < distance(point[0], point[1], nearest.lat(), nearest.lon()))) {
                nearest = place;
            }
        }
        StringBuilder xml = new StringBuilder("<result>\n<addresses>\n");
        if (nearest != null) {
            xml.append(String.format(Locale.ROOT, "<object kind=\"%s\" zoomid=\"%s\" ll=\"%.6f,%.6f\" title=\"%s\" subtitle=\"%s\"/>\n",
                    escape(nearest.kind()), escape(nearest.zoom()), nearest.lon(), nearest.lat(),
                    escape(nearest.title()), escape(nearest.subtitle())));
        }
        return xml.append("</addresses>\n</result>\n").toString();
    }

    /**
     * Where the seen access points (wifinetworks: MAC:level, ...) or else the cell (mcc, mnc, lac,
     * cid) are: the known access points' mean weighted by signal, or the cell's position. The
     * n-point lies the accuracy radius north of it.
     */
    private String location(Map<String, String> parameters) {
        double lat = 0;
        double lon = 0;
        double radius = 0;
        double weights = 0;
        for (String network : parameters.getOrDefault("wifinetworks", "").split(",")) {
            int colon = network.lastIndexOf(':');
            Cell point = colon < 0 ? null : cells.get(network.substring(0, colon).replace(":", "").toUpperCase(Locale.ROOT));
            if (point != null) {
                double weight = Math.max(1, 100 + Integer.parseInt(network.substring(colon + 1)));
                lat += point.lat() * weight;
                lon += point.lon() * weight;
                radius += point.radius() * weight;
                weights += weight;
            }
        }
        Cell cell = cells.get(parameters.get("mcc") + " " + parameters.get("mnc") + " " + parameters.get("lac") + " " + parameters.get("cid"));
        if (weights == 0 && cell != null) {
            lat = cell.lat();
            lon = cell.lon();
            radius = cell.radius();
            weights = 1;
        }
        if (weights == 0) {
            return "<location>\n<error>no known cell or access point</error>\n</location>\n";
        }
        lat /= weights;
        lon /= weights;
        return String.format(Locale.ROOT, "<location>\n<coordinates latitude=\"%.6f\" longitude=\"%.6f\" nlatitude=\"%.6f\" nlongitude=\"%.6f\"/>\n</location>\n",
                lat, lon, lat + radius / weights / METRES_PER_DEGREE_OF_LATITUDE, lon);
    }

    /** "lat,lon" as two numbers. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] xml(String document) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + document).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }
}
