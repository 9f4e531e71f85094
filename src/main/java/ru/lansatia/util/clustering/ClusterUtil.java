/*
 * Splits map points into groups of at most clusterThreshold points and refuses inputs larger than
 * maxItems with ClusteringException.
 */
package ru.lansatia.util.clustering;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.LocationsCluster;

public final class ClusterUtil {

    public static int clusterThreshold = 23;
    public static int maxItems = 300;

    public static ArrayList<LocationsCluster> cluster(List<LatLngSerializable> points) throws ClusteringException {
        ArrayList<LocationsCluster> result;

        if (points.size() > maxItems) {
            throw new ClusteringException();
        }

        // Small inputs, including an empty list, come back as one cluster holding all points, with
        // no k-means run.
        if (points.size() <= clusterThreshold) {
            result = new ArrayList<>();
            result.add(new LocationsCluster(points));
            return result;
        }

        // The threshold doubles as the size limit per cluster.
        result = new SizeLimitedClusterer(clusterThreshold).cluster(points);

        return result;
    }

    public static class ClusteringException extends Exception {
        public ClusteringException() {
            super("Too many items");
        }
    }
}
