package ru.lansatia.util.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.LocationsCluster;

public class ClusterUtilTest {
    private static List<LatLngSerializable> points(int count) {
        // Seeding with the count gives the same points for a given count on every run.
        Random random = new Random(count);
        List<LatLngSerializable> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every point falls in a 0.2-degree box whose corner is 54.1, 37.5.
            points.add(new LatLngSerializable(54.1 + random.nextDouble() * 0.2, 37.5 + random.nextDouble() * 0.2, "t" + i));
        }
        return points;
    }

    /**
     * The timeout fails the test if k-means never ends when its centroids start equal.
     */
    @Test(timeout = 10000)
    public void kMeansEndsWhenItsCentroidsStartEqual() {
        // Two groups whose mean is the middle of their box, where every centroid starts.
        List<LatLngSerializable> points = new ArrayList<>();
        // North runs 54.2000 to 54.2011 and south 54.1800 to 54.1789, so the overall mean is
        // 54.19, 37.61.
        for (int i = 0; i < 12; i++) {
            points.add(new LatLngSerializable(54.20 + i * 0.0001, 37.60 + i * 0.0001, "north"));
            points.add(new LatLngSerializable(54.18 - i * 0.0001, 37.62 - i * 0.0001, "south"));
        }
        for (LocationsCluster cluster : new KMeansClusterer(2).cluster(points)) {
            assertEquals(12, cluster.size());
            for (LatLngSerializable point : cluster) {
                // Each cluster holds one group only, told apart by the task id.
                assertEquals(cluster.get(0).taskId, point.taskId);
            }
        }
        // Points all at one place can't be split at all.
        ArrayList<LocationsCluster> clusters = new KMeansClusterer(2).cluster(Collections.nCopies(5, points.get(0)));
        // Either cluster may be empty; only the total of 5 is fixed.
        assertEquals(5, clusters.get(0).size() + clusters.get(1).size());
    }

    @Test
    public void clustersHoldAtMostTheThresholdAndEveryPoint() throws Exception {
        // 23 points fit in one cluster, so the threshold is at least 23.
        assertEquals(1, ClusterUtil.cluster(points(23)).size());
        int total = 0;
        ArrayList<LocationsCluster> clusters = ClusterUtil.cluster(points(100));
        for (LocationsCluster cluster : clusters) {
            assertTrue(cluster.size() <= ClusterUtil.clusterThreshold);
            total += cluster.size();
        }
        assertEquals(100, total);
        try {
            // 301 points are more than clustering accepts, so it throws.
            ClusterUtil.cluster(points(301));
            fail();
        } catch (ClusterUtil.ClusteringException expected) {
        }
        // More points than the size limit squared, or more at one place than a cluster holds.
        for (List<LatLngSerializable> input : Arrays.asList(points(10), Collections.nCopies(4, points(1).get(0)))) {
            total = 0;
            for (LocationsCluster cluster : new SizeLimitedClusterer(3).cluster(input)) {
                assertTrue(cluster.size() > 0 && cluster.size() <= 3);
                total += cluster.size();
            }
            assertEquals(input.size(), total);
        }
    }

    @Test
    public void pointsEqualToSixDecimalsAreOneKey() {
        // The two points differ only at the seventh decimal, so they are equal and share a hash.
        assertEquals(1, new HashSet<>(Arrays.asList(new LatLngSerializable(55.7500001, 37.6200001),
                new LatLngSerializable(55.7500004, 37.6200004))).size());
    }
}
