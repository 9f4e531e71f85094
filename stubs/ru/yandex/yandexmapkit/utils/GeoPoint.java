/*
 * Stand-in for the map kit's GeoPoint (the kit isn't served by any registry): a latitude and
 * longitude in degrees.
 */
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {
    private double lat;
    private double lon;

    public GeoPoint() {
    }

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
