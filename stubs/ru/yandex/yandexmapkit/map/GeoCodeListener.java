/*
 * Stand-in for the map kit's reverse-geocoding listener.
 */
package ru.yandex.yandexmapkit.map;

public interface GeoCodeListener {
    /** The address found, or null when the server had none. */
    void onFinishGeoCode(GeoCode geoCode);
}
