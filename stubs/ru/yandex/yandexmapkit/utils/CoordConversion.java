/*
 * Stand-in for the map kit's coordinate conversion: geographic points to map units and back
 * (spherical Mercator on a world 2^30 map units wide, the pixels of zoom 23), and distances.
 */
package ru.yandex.yandexmapkit.utils;

import unnamed.MapPoint;

public class CoordConversion {
    private static final double WORLD = 1 << 30;
    private static final double EARTH_RADIUS = 6371000;

    /** The point in map units, written into the given MapPoint, or a new one when it is null. */
    public static MapPoint toXY(GeoPoint point, MapPoint result) {
        MapPoint xy = result == null ? new MapPoint() : result;
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, point.getLat()))));
        xy.x = (long) ((point.getLon() + 180) / 360 * WORLD);
        xy.y = (long) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD);
        return xy;
    }

    public static GeoPoint toLL(MapPoint point) {
        return new GeoPoint(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * point.y / WORLD)))),
                point.x / WORLD * 360 - 180);
    }

    /** The great-circle distance between two points, in metres. */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
