package ru.lansatia.util.clustering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.LocationsCluster;

/**
 * Clusterer, which limits number of points in cluster to specific value
 *
 */
public final class SizeLimitedClusterer {

    private int maxClusterSize;

    /**
     * @param maxClusterSize max number of points in cluster
     */
    public SizeLimitedClusterer(int maxClusterSize) {
        this.maxClusterSize = maxClusterSize;
    }

    /**
     * Clusterize points set into clusters with max number of points
     * using size limit setted in the constructor
     *
     * @param points points to cluster
     */
    public final ArrayList<LocationsCluster> cluster(List<LatLngSerializable> points) {
        ArrayList<LocationsCluster> resultClusters = new ArrayList<>();
        // Ceiling division, e.g. 50 points with size 23 gives 3 clusters. A zero size throws
        // ArithmeticException.
        int clusterCount = points.size() / maxClusterSize;
        if (points.size() % maxClusterSize != 0) {
            clusterCount++;
        }

        KMeansClusterer kMeansClusterer = new KMeansClusterer(clusterCount);
        List<LocationsCluster> kMeansClusters = kMeansClusterer.cluster(points);

        for (LocationsCluster cluster : kMeansClusters) {

            if (cluster.size() > maxClusterSize && cluster.size() < points.size()) {
                // Oversized clusters are clustered again recursively
                for (LocationsCluster innerCluster : cluster(cluster)) {
                    addCluster(resultClusters, innerCluster);
                }
            } else if (cluster.size() > maxClusterSize) {
                // K-means could not split these points (they are at one place), so clustering them
                // again would never end: they are cut into clusters of the size limit.
                for (int i = 0; i < cluster.size(); i += maxClusterSize) {
                    addCluster(resultClusters, new LocationsCluster(cluster.subList(i, Math.min(i + maxClusterSize, cluster.size()))));
                }
            } else if (!cluster.isEmpty()) {
                // A cluster k-means left empty (points at one place) has no point to route to.
                addCluster(resultClusters, cluster);
            }
        }
        return resultClusters;
    }

    private void addCluster(ArrayList<LocationsCluster> currentClustersList, LocationsCluster newCluster) {
        // Once the list holds maxClusterSize clusters, new points are spread into the nearest
        // non-full existing clusters; only when all are full is another cluster added.
        if (currentClustersList.size() >= maxClusterSize) {
            for (LatLngSerializable item : newCluster) {
                double minDistance = Double.MAX_VALUE;
                int closestClusterIndex = -1;
                for (int i = 0; i < currentClustersList.size(); i++) {
                    LocationsCluster currentCluster = currentClustersList.get(i);
                    if (currentCluster.size() < maxClusterSize) {
                        double distance = DistanceUtil.distance(currentCluster.getAveragePoint(), item);
                        if (distance < minDistance) {
                            minDistance = distance;
                            closestClusterIndex = i;
                        }
                    }
                }
                // If every cluster is full the point starts a new cluster.
                if (closestClusterIndex >= 0) {
                    currentClustersList.get(closestClusterIndex).add(item);
                } else {
                    currentClustersList.add(new LocationsCluster(Collections.singletonList(item)));
                }
            }
        } else {
            currentClustersList.add(newCluster);
        }
    }
}
