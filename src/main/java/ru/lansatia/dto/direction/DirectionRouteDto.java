/*
 * Serializable route record: a list of legs, a summary, a polyline string, the four corners of a
 * bounding box, a time stamp and a waypoint order, all read and written through getters and
 * setters. The total travel time is not stored: getDuration adds up the durations of the legs each
 * time it is called.
 */
package ru.lansatia.dto.direction;

import java.io.Serializable;
import java.util.ArrayList;

public class DirectionRouteDto implements Serializable {
    private DirectionLegArrayList legs;
    private String summary;
    private String polyline;

    /**
     * The corners are boxed Double fields but their getters return double. Each getter therefore
     * unboxes, and calling it before its setter has run throws NullPointerException.
     */
    private Double southwestLat;
    private Double southwestLng;
    private Double northeastLat;
    private Double northeastLng;
    private long timeStamp;

    private ArrayList<Integer> waypointOrder;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public DirectionLegArrayList getLegs() {
        return legs;
    }

    public void setLegs(DirectionLegArrayList legs) {
        this.legs = legs;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public ArrayList<Integer> getWaypointOrder() {
        return waypointOrder;
    }

    public void setWaypointOrder(ArrayList<Integer> waypointOrder) {
        this.waypointOrder = waypointOrder;
    }

    public double getSouthwestLat() {
        return southwestLat;
    }

    public void setSouthwestLat(double southwestLat) {
        this.southwestLat = southwestLat;
    }

    public double getSouthwestLng() {
        return southwestLng;
    }

    public void setSouthwestLng(double southwestLng) {
        this.southwestLng = southwestLng;
    }

    public double getNortheastLng() {
        return northeastLng;
    }

    public void setNortheastLng(double northeastLng) {
        this.northeastLng = northeastLng;
    }

    public double getNortheastLat() {
        return northeastLat;
    }

    public void setNortheastLat(double northeastLat) {
        this.northeastLat = northeastLat;
    }

    /**
     * Adds getDurationValue of every leg, so legs must have been set first. A null legs list
     * throws NullPointerException and an empty list gives 0. For example, legs of 300 and 420 give
     * 720.
     */
    public long getDuration() {
        long duration = 0;
        for (DirectionLegDto legDto : this.legs) {
            duration += legDto.getDurationValue();
        }
        return duration;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
