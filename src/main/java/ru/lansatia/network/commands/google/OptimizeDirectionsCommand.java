/*
 * Builds one directions request per cluster in the constructor, and execute sends them one after
 * another. The clusters are first ordered by a greedy nearest-neighbour walk from the start.
 * Before request i is sent, its origin is replaced by a point from the previous cluster, chosen
 * through the previous route's waypoint order. So each request depends on the answer to the one
 * before. If any answer has no route, the whole run aborts with a ParseException, and routes
 * already fetched are not returned.
 */
package ru.lansatia.network.commands.google;

import android.content.Context;

import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.TransportException;

import java.util.ArrayList;
import java.util.Collections;

import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.LocationsCluster;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.dto.direction.DirectionRouteDto;
import ru.lansatia.exception.GoogleDirectionException;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.parser.google.GoogleDirectionParser;
import ru.lansatia.network.requests.google.GetDirectionsRequest;
import ru.lansatia.util.clustering.DistanceUtil;

/**
 * Optimized route from the start through every cluster to the end. Clusters are visited nearest
 * first, each with one request whose waypoints are the cluster's points in optimized order; the
 * route ends at the next cluster (the end for the last one), and the next route starts at the
 * last point visited. The result holds routes[i] for sortedClusters[i].
 */
public class OptimizeDirectionsCommand extends SimpleNetworkCommand<DirectionRouteArrayList> {
    private static final String TAG = OptimizeDirectionsCommand.class.getSimpleName();

    private ArrayList<LocationsCluster> sortedClusters;
    /**
     * One request per sorted cluster, at the same index.
     */
    private ArrayList<GetDirectionsRequest> requests = new ArrayList<>();

    public OptimizeDirectionsCommand(Context context, ArrayList<LocationsCluster> clusters,
                                     LatLngSerializable start, LatLngSerializable end) {
        super(null);
        // Chosen once, so every request uses the same travel mode.
        String travelMode = new PersonInfoTable().queryHasCar(context.getContentResolver()) ? "driving" : "transit";
        sortedClusters = sortByDistance(clusters, start);
        for (int i = 0; i < sortedClusters.size(); i++) {
            // For clusters A, B and C in sorted order, A heads to B's central point, B to C's, and
            // C to the end.
            LatLngSerializable destination = i + 1 < sortedClusters.size()
                    ? sortedClusters.get(i + 1).getCentralPoint() : end;
            requests.add(new GetDirectionsRequest(context, start, destination, sortedClusters.get(i), travelMode));
        }
    }

    /**
     * Nearest neighbour chain over the clusters' central points, beginning at the start.
     */
    private static ArrayList<LocationsCluster> sortByDistance(ArrayList<LocationsCluster> clusters, LatLngSerializable start) {
        // Works on a copy so the caller's list keeps its contents. The clusters themselves are
        // shared, and their order field is still set below.
        ArrayList<LocationsCluster> left = new ArrayList<>(clusters);
        ArrayList<LocationsCluster> sorted = new ArrayList<>();
        LatLngSerializable current = start;
        while (!left.isEmpty()) {
            LocationsCluster nearest = left.get(0);
            for (LocationsCluster cluster : left) {
                // Strict less-than keeps the earlier cluster on a tie, so the first of equally
                // near clusters wins.
                if (DistanceUtil.distance(current, cluster.getCentralPoint()) < DistanceUtil.distance(current, nearest.getCentralPoint())) {
                    nearest = cluster;
                }
            }
            // order records the visit position: 0 for the cluster nearest the start, 1 for the one
            // nearest that, and so on.
            nearest.order = sorted.size();
            sorted.add(nearest);
            left.remove(nearest);
            // The next search measures from this cluster's centre, which makes this a chain of
            // hops rather than a ranking by distance from the start.
            current = nearest.getCentralPoint();
        }
        // Sorts by the clusters' own natural ordering.
        Collections.sort(sorted);
        return sorted;
    }

    @Override
    public DirectionRouteArrayList execute() throws ParseException, TransportException {
        DirectionRouteArrayList result = new DirectionRouteArrayList();
        for (int i = 0; i < requests.size(); i++) {
            GetDirectionsRequest request = requests.get(i);
            if (i > 0) {
                // The last index in the waypoint order is taken as the previous cluster's final
                // stop. For example, order [2, 0, 1] picks point 1. An empty order falls back to
                // the cluster's last point.
                ArrayList<Integer> order = result.routes.get(i - 1).getWaypointOrder();
                LocationsCluster previous = sortedClusters.get(i - 1);
                request.setOrigin(previous.get(order.isEmpty() ? previous.size() - 1 : order.get(order.size() - 1)));
            }
            // A parse or transport failure here propagates at once and leaves the later requests
            // unsent.
            DirectionRouteArrayList routes = request.execute();
            if (routes.routes.isEmpty()) {
                // An empty answer is thrown as a parse failure. The parent command treats that as
                // fatal, so this run is not retried and does not return fewer routes than
                // clusters.
                throw new ParseException(GoogleDirectionParser.STATUS_ZERO_RESULTS,
                        new GoogleDirectionException(GoogleDirectionParser.STATUS_ZERO_RESULTS));
            }
            // Only the first route of each answer is kept, and the next origin is read from its
            // waypoint order.
            DirectionRouteDto route = routes.routes.get(0);
            result.routes.add(route);
            result.sortedClusters.add(sortedClusters.get(i));
        }
        return result;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
