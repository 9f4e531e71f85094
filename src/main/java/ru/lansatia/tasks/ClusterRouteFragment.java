/*
 * Base fragment that starts the tasks-distance, company-info and tasks-history loaders through
 * ClusterRouteLoaderCallbacks and asks for the current location once the activity exists.
 * Subclasses supply refreshRoute, refreshTasks and setLoading. The package-visible fields are
 * state shared with the loader, location and result callbacks in this package.
 */
package ru.lansatia.tasks;

import android.app.Fragment;
import android.app.LoaderManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.jalnetro.networkqueue.QueueHelper;
import com.jalnetro.networkqueue.tasks.AsyncTaskManager;
import com.jalnetro.networkqueue.tasks.ImmediateNetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

import ru.lansatia.R;
import ru.lansatia.db.table.companyInfo.CompanyInfoCursor;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.LocationsCluster;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.network.commands.google.DirectionBetweenLocationsCommand;
import ru.lansatia.network.commands.tasks.PutOrderCommand;
import ru.lansatia.service.TaskDistanceViewService;
import ru.lansatia.util.DebugLog;

public abstract class ClusterRouteFragment extends Fragment {
	private static final String TAG = ClusterRouteFragment.class.getSimpleName();
	
	/**
	 * Gets the activity in onStart and drops it in onDetach; the clustering, optimization and
	 * directions tasks all run through this queue.
	 */
	protected AsyncTaskManager commandQueue = new AsyncTaskManager();
	protected ArrayList<LocationsCluster> clusters = new ArrayList<LocationsCluster>();
	protected TasksDistanceCursor routeCursor;
	protected CompanyInfoCursor companyCursor;
	protected TasksCursor tasksCursor;

	/**
	 * Set when a load arrives while updates are deferred, so that resumeUpdates knows which
	 * refresh to replay.
	 */
	boolean distanceLoaded = false;
	boolean tasksLoaded = false;
	Boolean deferUpdates = false;
	
	/**
	 * Passed to TaskDistanceViewService.queryStatus whenever the route loader delivers, so that
	 * the service status drives setLoading.
	 */
	Handler handler = new ClusterRouteHandler(this);
	
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new ClusterRouteLoaderCallbacks(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids 0, 1 and 2 are the tasks-distance, company-info and tasks-history loaders in
		// ClusterRouteLoaderCallbacks.
		getLoaderManager().initLoader(0, null, loaderCallbacks);
	    getLoaderManager().initLoader(1, null, loaderCallbacks);
	    getLoaderManager().initLoader(2, null, loaderCallbacks);
	}
	
	@Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    requestCurrentLocation();
	  }
	
	@Override
	public void onDetach() {
		// Runs before super.onDetach, while getActivity still returns the activity that
		// requestStop needs.
		CurrentLocationService.cancelRequests(this);
		commandQueue.detachContext();
		TaskDistanceViewService.requestStop(getActivity());
		super.onDetach();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		commandQueue.attachContext(getActivity());
	}
	
	public final void restartRouteLoader() {
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}
	
	/**
	 * Replays at most one refresh of each kind for all the loads deferred since pauseUpdates;
	 * three route loads while paused give a single refreshRoute. Both flags are then cleared.
	 */
	protected final void resumeUpdates(){
		deferUpdates = false;
		if (distanceLoaded) {
			refreshRoute();
		}
		if (tasksLoaded) {
			refreshTasks();
		}
		tasksLoaded = false;
		distanceLoaded = false;
	}

	protected final void pauseUpdates(){
		deferUpdates = true;
	}
	
	/**
	 * The map goes from position to task id and is put on the command queue rather than run at
	 * once.
	 */
	protected final void sendRouteOrder(HashMap<Integer, String> order) {
		PutOrderCommand putOrderCommand = new PutOrderCommand(getActivity(), order);
	    QueueHelper.putCommandToQueue(getActivity(), putOrderCommand);
	}
	
	protected final void requestCurrentLocation() {
	    CurrentLocationService.requestLocation(getActivity(), this, new LocationCallback() {
	      public void onLocation(Location location) {
	        LatLngSerializable currentLocation = new LatLngSerializable(location);
	        DebugLog.log();
	        // Targets the first route row; without a loaded, non-empty routeCursor no request is
	        // made, and no result holder is passed, so the result is not handled here.
	        if (routeCursor != null) {
		        if (routeCursor.moveToFirst()) {
		        	DirectionBetweenLocationsCommand command = new DirectionBetweenLocationsCommand(getActivity(), currentLocation, routeCursor.getLatLng());
		            ImmediateNetworkTask task = new ImmediateNetworkTask(command);
		            commandQueue.execute(task, null);
		        }
	        }
	      }
	      
	      public void onUnavailable() {
	        Toast.makeText(getActivity(), R.string.location_has_not_found, Toast.LENGTH_LONG).show();
	      }
	    });
	  }

	protected abstract void refreshRoute();
	
	protected abstract void refreshTasks();
	
	public abstract void setLoading(Boolean loading);
}
