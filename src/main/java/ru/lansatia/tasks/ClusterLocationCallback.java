/*
 * Reacts to a current-location fix for a ClusterRouteFragment by choosing a route end point and,
 * if clusters exist, queuing an OptimizeDirectionsCommand whose result goes to DirectionsCallback.
 * The end point is the company's default warehouse from companyCursor when its coordinates are
 * usable, otherwise the location saved in the default shared preferences. Every path that sends no
 * request turns the loading state back off.
 */
package ru.lansatia.tasks;

import android.location.Location;
import android.preference.PreferenceManager;

import com.jalnetro.networkqueue.tasks.ImmediateNetworkTask;

import ru.lansatia.R;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.network.commands.google.OptimizeDirectionsCommand;
import ru.lansatia.util.LocationPrefs;
import ru.lansatia.util.ToastUtils;

final class ClusterLocationCallback implements LocationCallback {
	final ClusterRouteFragment fragment;
	
	ClusterLocationCallback(ClusterRouteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void onLocation(Location location) {
        final LatLngSerializable currentLocation = new LatLngSerializable(location);
        LatLngSerializable finalLocation = null;
        fragment.setLoading(true);
        
        if (fragment.companyCursor != null) {
	        if(fragment.companyCursor.moveToFirst()) {
	        	// Both coordinates must be non-null and not both zero: a warehouse at (0, 0)
	        	// counts as unset, while (0, 37.6) is accepted.
	        	if (fragment.companyCursor.getDefaultWarehouseLatitude() != null &&
	        			fragment.companyCursor.getDefaultWarehouseLongitude() != null && 
	        			(fragment.companyCursor.getDefaultWarehouseLatitude() != 0 ||
	        			fragment.companyCursor.getDefaultWarehouseLongitude() != 0)) {
	        		finalLocation = new LatLngSerializable(
	        				fragment.companyCursor.getDefaultWarehouseLatitude(),
	        				fragment.companyCursor.getDefaultWarehouseLongitude());
	        	}
	        }
        }
        
        if (finalLocation == null) {
        	finalLocation = LocationPrefs.readLocation(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()));
        }
        
        // The clusters list is filled by ClustersCallback; when it is empty there is nothing to
        // route, so only a toast is shown.
        if (finalLocation != null) {
        	if (fragment.clusters != null && !fragment.clusters.isEmpty()) {
                fragment.setLoading(true);
                OptimizeDirectionsCommand c = new OptimizeDirectionsCommand(fragment.getActivity(), fragment.clusters, currentLocation, finalLocation);
                ImmediateNetworkTask task = new ImmediateNetworkTask(c);
                // Loading stays on here; DirectionsCallback turns it off after it handles the
                // response.
                fragment.commandQueue.execute(task, new DirectionsCallback(fragment));
            } else {
            	ToastUtils.showToast(fragment.getActivity(), fragment.getString(R.string.error_clastering_empty_list));
            	fragment.setLoading(false);
            }
        } else {
        	ToastUtils.showToast(fragment.getActivity(), fragment.getString(R.string.error_null_final_location));
        	fragment.setLoading(false);
        }
	}

	@Override
	public void onUnavailable() {
		fragment.setLoading(false);
	}
}
