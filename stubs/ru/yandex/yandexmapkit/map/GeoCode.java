/*
 * Stand-in for the map kit's reverse-geocoding answer: the object found at a point.
 */
package ru.yandex.yandexmapkit.map;

import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.MapPoint;

/**
 * Plain holder of a geocoding answer; zoom id and map point have setters but no getters.
 */
public class GeoCode {
    private String kind;
    private int zoomId;
    private GeoPoint geoPoint;
    private MapPoint mapPoint;
    private String title;
    private String subtitle;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setZoomId(int zoomId) {
        this.zoomId = zoomId;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
