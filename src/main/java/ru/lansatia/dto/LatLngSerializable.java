package ru.lansatia.dto;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Coordinate pair that can be serialized; taskId is optional and set only by the three-argument
 * constructor.
 */
public class LatLngSerializable implements Serializable {
    public final Double latitude;
    public final Double longitude;
    public String taskId;

    public LatLngSerializable(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLngSerializable(Double latitude, Double longitude, String taskId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.taskId = taskId;
    }

    public LatLngSerializable(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public LatLngSerializable(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public LatLngSerializable(GeoPoint geoPoint) {
        this(geoPoint.getLat(), geoPoint.getLon());
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        // Unboxes both values, so a null coordinate throws here, as it does in toLatLng and
        // toGeoPointYandex.
        return String.format("%.6f : %.6f", latitude, longitude);
    }

    public GeoPoint toGeoPointYandex() {
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Override equals method, because we want to compare two LatLngSerializable with 6 decimal places only
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LatLngSerializable that = (LatLngSerializable) o;

        // Two null latitudes count as equal and leave it to the longitudes. Only the first six
        // decimals count, so 55.7500001 and 55.7500004 are treated as the same latitude.
        if (latitude == null || that.latitude == null) {
            if (latitude != null || that.latitude != null) return false;
        } else if (!roundedTo6DecimalPlaces(that.latitude).equals(roundedTo6DecimalPlaces(latitude))) return false;

        if (longitude == null && that.longitude == null)
            return true;
        if (longitude == null || that.longitude == null)
            return false;
        return roundedTo6DecimalPlaces(that.longitude).equals(roundedTo6DecimalPlaces(longitude));

    }

    private Double roundedTo6DecimalPlaces(Double number) {
        // Scales by a million and rounds to a long: 37.6173456 becomes 37617346, then 37.617346.
        return (Math.round(number * 1000000)) / 1000000d;
    }

    /**
     * Hashes the values rounded as equals compares them, so equal objects get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = latitude != null ? roundedTo6DecimalPlaces(latitude).hashCode() : 0;
        result = 31 * result + (longitude != null ? roundedTo6DecimalPlaces(longitude).hashCode() : 0);
        return result;
    }
}
