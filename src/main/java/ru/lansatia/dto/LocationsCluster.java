/*
 * Groups positions in a list that also carries an order number used to sort clusters.
 * getCentralPoint averages the members' coordinates, then returns the member nearest that average
 * as measured by DistanceUtil.distance. An empty cluster has no members to choose from, so it
 * returns the average point itself.
 */
package ru.lansatia.dto;

import java.util.ArrayList;
import java.util.Collection;

import ru.lansatia.util.clustering.DistanceUtil;

public class LocationsCluster extends ArrayList<LatLngSerializable> implements Comparable<LocationsCluster> {

    public int order = 0;

    public LocationsCluster() {
        super();
    }

    public LocationsCluster(Collection<LatLngSerializable> c) {
        addAll(c);
    }

    public LatLngSerializable getCentralPoint() {
        LatLngSerializable averagePoint = getAveragePoint();
        return closestTo(averagePoint);
    }

    public LatLngSerializable closestTo(LatLngSerializable location) {
        LatLngSerializable closestPoint = location;
        double minDistance = Double.MAX_VALUE;
        for (LatLngSerializable each : this) {
            double currentDistance = DistanceUtil.distance(each, location);
            // Strict comparison keeps the first member on ties. On an empty cluster the loop never
            // runs and the argument is returned.
            if (currentDistance < minDistance) {
                closestPoint = each;
                minDistance = currentDistance;
            }
        }
        return closestPoint;
    }

    public LatLngSerializable getAveragePoint() {
        double latitude = 0;
        double longitude = 0;
        for (LatLngSerializable latLng : this) {
            latitude += latLng.latitude;
            longitude += latLng.longitude;
        }
        // An empty cluster divides 0 by 0 and yields NaN coordinates. Each member's coordinates
        // are unboxed, so none may be null.
        return new LatLngSerializable(latitude / size(), longitude / size());
    }

    @Override
    public int compareTo(LocationsCluster another) {
        // Sorts ascending by order, so order 2 comes before order 5. A null argument counts as
        // smaller, so this instance compares greater.
        if (another == null || another.order < order) return 1;
        if (order < another.order) return -1;
        return 0;
    }
}
