/*
 * A serializable bean that holds one step of a route leg and is filled through setters. Readers
 * get only the start coordinates and the encoded polyline. Travel mode, end point, durations and
 * distances are stored but have no getter here.
 */
package ru.lansatia.dto.direction;

import java.io.Serializable;

/**
 * One step of a route leg: travel mode, end points, encoded polyline, duration (ms) and distance.
 */
public class DirectionStepDto implements Serializable {
    private String travelMode;
    /**
     * The coordinates stay 0 until set, so an unset start reads as 0,0.
     */
    private double startLocationLat;
    private double startLocationLng;
    private double endLocationLat;
    private double endLocationLng;
    /**
     * Kept as the encoded string, and getPolyline returns it unchanged.
     */
    private String polyline;
    private String durationText;
    /**
     * The numeric and text forms of duration and distance are set independently, and nothing here
     * checks that they agree.
     */
    private long durationValue;
    private String distanceText;
    private long distanceValue;

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public double getStartLocationLat() {
        return startLocationLat;
    }

    public void setStartLocationLat(double startLocationLat) {
        this.startLocationLat = startLocationLat;
    }

    public double getStartLocationLng() {
        return startLocationLng;
    }

    public void setStartLocationLng(double startLocationLng) {
        this.startLocationLng = startLocationLng;
    }

    public void setEndLocationLat(double endLocationLat) {
        this.endLocationLat = endLocationLat;
    }

    public void setEndLocationLng(double endLocationLng) {
        this.endLocationLng = endLocationLng;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setDurationValue(long durationValue) {
        this.durationValue = durationValue;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public void setDistanceValue(long distanceValue) {
        this.distanceValue = distanceValue;
    }
}
