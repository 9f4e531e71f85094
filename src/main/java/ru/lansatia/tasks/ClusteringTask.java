/*
 * Runs ClusterUtil clustering over a fixed list of locations as a queue task; the resulting
 * cluster list is the task's result.
 */
package ru.lansatia.tasks;

import com.jalnetro.networkqueue.tasks.NetworkAsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.LocationsCluster;
import ru.lansatia.util.clustering.ClusterUtil;

final class ClusteringTask extends NetworkAsyncTask {
	private List<LatLngSerializable> locations;
	final ClusterRouteFragment fragment;
	
	public ClusteringTask(ClusterRouteFragment fragment, List<LatLngSerializable> locations) {
		this.fragment = fragment;
		this.locations = locations;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return cluster();
	}

	/**
	 * A ClusteringException is printed and yields null, which ClustersCallback ignores, so the
	 * previous clusters stay in place.
	 */
	private ArrayList<LocationsCluster> cluster() {
		ArrayList<LocationsCluster> clusters = null;
		try{
			clusters = ClusterUtil.cluster(locations);
		} catch (ClusterUtil.ClusteringException e) {
			e.printStackTrace();
		}
		return clusters;
	}
}
