/*
 * Groups points into a fixed number of clusters by k-means on raw latitude and longitude treated
 * as plane coordinates. cluster starts every centroid at the centre of the points' bounding box.
 * It then alternates between assigning each point to its nearest centroid and moving each centroid
 * to its cluster's average, re-seeding any empty cluster's centroid at a random input point. A
 * final assignment against the last centroids builds the returned list, which holds exactly
 * clusterCount clusters, some possibly empty.
 */
package ru.lansatia.util.clustering;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.LocationsCluster;

final class KMeansClusterer {

    private int clusterCount;
    /**
     * Unseeded, so the re-seeding and the result can differ between runs on the same points.
     */
    private final Random random = new Random();
    
    public KMeansClusterer(int clusterCount) {
        this.clusterCount = clusterCount;
    }
    
	public final ArrayList<LocationsCluster> cluster(List<LatLngSerializable> points) {
        // Empty input would make random.nextInt(0) throw during re-seeding, and zero clusters
        // would leave no centroids[0] to compare against.
        if (points.size() == 0) {
            throw new RuntimeException("The dataset should not be empty");
        }

        if (clusterCount == 0){
            throw new RuntimeException("There should be at least one cluster");
        }


        // Initialize the clusters.
        ArrayList<LocationsCluster> clusters = new ArrayList<LocationsCluster>();
        addEmptyClusters(clusters, clusterCount);

        // Find the max and min values for quardinates.
        final LatLngSerializable min = findMinCorner(points);
        final LatLngSerializable max = findMaxCorner(points);
        
        // Initialize the centroids.
        LatLngSerializable[] centroids = new LatLngSerializable[clusterCount];
        final double latSpacing = Math.abs(max.latitude - min.latitude);
        final double lngSpacing = Math.abs(max.longitude - min.longitude);
        // All centroids start at the same centre point, so on the first pass ties keep every point
        // on index 0 and the other clusters stay empty, to be re-seeded at random points; with 3
        // clusters, pass 1 fills only cluster 0 and forces pass 2.
        for (int i = 0; i < clusterCount; i++) {
            centroids[i] = new LatLngSerializable(
                min.latitude + 0.5 * latSpacing,
                min.longitude + 0.5 * lngSpacing);
        }

        boolean centroidMoved = true;
        boolean newRandomCentroidGenerated = true;
        int iteration = 0;

        // An empty cluster or a moved centroid forces another pass, up to 100 passes.
        while (iteration < 100 && (newRandomCentroidGenerated || centroidMoved)) {
            // Clear and reset.
            clearClusters(clusters);
            iteration++;

            // Assign.
            for (LatLngSerializable point : points) {
                int closestCentroidIndex = 0;
                // Strict less-than keeps the lowest index on ties.
                double distanceToCentroid = DistanceUtil.distance(centroids[0], point);

                for (int centroidIter = 1; centroidIter < centroids.length; centroidIter++) {
                    double tmpDistance = DistanceUtil.distance(centroids[centroidIter], point);
                    if (tmpDistance < distanceToCentroid) {
                        closestCentroidIndex = centroidIter;
                        distanceToCentroid = tmpDistance;
                    }
                }

                clusters.get(closestCentroidIndex).add(point);
            }
            
            // Move the centroids.
            centroidMoved = false;
            newRandomCentroidGenerated = false;
            for (int centroidIter = 0; centroidIter < clusterCount; centroidIter++) {
                if (clusters.get(centroidIter).size() > 0) {
                    LatLngSerializable newCentroid = clusters.get(centroidIter).getAveragePoint();
                    // Moves of 0.0001 or less in plane distance are ignored and the old centroid
                    // is kept, so tiny shifts do not extend the loop.
                    if (DistanceUtil.distance(newCentroid, centroids[centroidIter]) > 0.0001) {
                        centroidMoved = true;
                        centroids[centroidIter] = newCentroid;
                    }
                } else {
                    // If a centroid has no points, move it to a random point of the data set
                	centroids[centroidIter] = points.get(random.nextInt(points.size()));
                    newRandomCentroidGenerated = true;
                }
            }  
        }
        
        // Return the clusters.
        ArrayList<LocationsCluster> simpleClusters = new ArrayList<LocationsCluster>();
        // Assignment is redone because the last pass may have moved or re-seeded centroids after
        // its points were placed; the returned clusters match the final centroids.
        addEmptyClusters(simpleClusters, clusterCount);
        
        // Assign each point to the cluster of its closest centroid.
        for (int pointIter = 0; pointIter < points.size(); pointIter++) {
            int closestClusterIndex = 0;
            double distanceToTheClosestCluster = DistanceUtil.distance(centroids[0], points.get(pointIter));
            for (int centroidIter = 0; centroidIter < centroids.length; centroidIter++) {
                double tmpDistance = DistanceUtil.distance(centroids[centroidIter], points.get(pointIter));
                if (tmpDistance < distanceToTheClosestCluster) {
                	distanceToTheClosestCluster = tmpDistance;
                    closestClusterIndex = centroidIter;
                }
            }
            simpleClusters.get(closestClusterIndex).add(points.get(pointIter));
        }
        
        return simpleClusters;
	}

    private static LatLngSerializable findMaxCorner(List<LatLngSerializable> points) {
        // Starts at the most negative double, not Double.MIN_VALUE, which is positive, so points
        // with negative coordinates still set the maximum.
        double maxLat = -Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        for (LatLngSerializable l1 : points) {
            if (l1.latitude > maxLat) {
                maxLat = l1.latitude;
            }
            maxLng = l1.longitude > maxLng ? l1.longitude : maxLng;
        }
        return new LatLngSerializable(maxLat, maxLng);
    }

    private static LatLngSerializable findMinCorner(List<LatLngSerializable> points) {
        double minLat = Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        for (LatLngSerializable l1 : points) {
            if (l1.latitude < minLat) {
                minLat = l1.latitude;
            }
            minLng = l1.longitude < minLng ? l1.longitude : minLng;
        }
        return new LatLngSerializable(minLat, minLng);
    }
	

	/**
	 * Empties clusters in place so each pass reuses the same LocationsCluster objects.
	 */
	private static void clearClusters(List<LocationsCluster> clusters) {
		for (LocationsCluster cluster : clusters) {
			cluster.clear();
		}		
	}

    private static void addEmptyClusters(List<LocationsCluster> list, int count) {
        for(int i = 0; i < count; i++) {
            list.add(new LocationsCluster());
        }
    }
}
