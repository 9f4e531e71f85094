/*
 * A mutable, serializable bean that holds one leg of a directions result and is filled through
 * setters. Only the steps and the duration value can be read back here. The coordinates, texts,
 * distance and addresses are written but have no getter in this class. Serializing a leg also
 * serializes its step list, so that list must be serializable too.
 */
package ru.lansatia.dto.direction;

import java.io.Serializable;

/**
 * One leg of a route, between two stops: its steps, end points, addresses, duration (ms) and
 * distance.
 */
public class DirectionLegDto implements Serializable {
    /**
     * Null until setSteps is called. getSteps returns the stored list itself, so changes made by
     * the caller show up in this leg.
     */
    private DirectionStepArrayList steps;
    /**
     * The coordinates stay 0 until set, so an unset point reads as 0,0.
     */
    private double startLocationLat;
    private double startLocationLng;
    private double endLocationLat;
    private double endLocationLng;
    private String durationText;
    /**
     * Stored separately from durationText, and nothing here keeps the two consistent.
     * getDurationValue is the only reader of either field.
     */
    private long durationValue;
    private String distanceText;
    /**
     * Like the duration, the numeric distance and its text are set independently.
     */
    private long distanceValue;
    private String startAddress;
    private String endAddress;

    public DirectionStepArrayList getSteps() {
        return steps;
    }

    public void setSteps(DirectionStepArrayList steps) {
        this.steps = steps;
    }

    public void setStartLocationLat(double startLocationLat) {
        this.startLocationLat = startLocationLat;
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

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public long getDurationValue() {
        return durationValue;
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

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }
}
