package ru.lansatia.util.clustering;

import ru.lansatia.dto.LatLngSerializable;

/**
 * Various util for dealling with LatLng points
 */
public final class DistanceUtil {

    /**
     * Returns the distance between two LatLng point assuming Earth is flat
     */
    public static double distance(LatLngSerializable l1, LatLngSerializable l2) {
        // Euclidean distance in degrees; longitude is not scaled by latitude, so it only suits
        // comparisons over small areas.
        return Math.sqrt(Math.pow(l1.latitude - l2.latitude, 2)
                + Math.pow(l1.longitude - l2.longitude, 2));
    }
}
