/*
 * Receives the clustering result and, when it is not null, replaces the contents of the fragment's
 * clusters list in place, so the list object that ClusterLocationCallback reads stays the same.
 */
package ru.lansatia.tasks;

import com.jalnetro.networkqueue.tasks.ResultHolder;

import java.util.ArrayList;

import ru.lansatia.dto.LocationsCluster;

final class ClustersCallback extends ResultHolder {
	final ClusterRouteFragment fragment;
	
	ClustersCallback(ClusterRouteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void publish(Object result) {
		ArrayList<LocationsCluster> commandResult = (ArrayList<LocationsCluster>) result;
        super.publish(commandResult);
        if (commandResult != null) {
            fragment.clusters.clear();
            fragment.clusters.addAll(commandResult);
        }
	}

}
