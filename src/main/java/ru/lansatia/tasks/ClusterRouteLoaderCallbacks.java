/*
 * Creates and consumes the fragment's three loaders and writes their cursors into its shared
 * fields. When the tasks-distance loader (id 0) delivers, it queries the service status, refreshes
 * or defers the route view, clusters the task locations in the background and requests the current
 * location. Company info (id 1) is stored for ClusterLocationCallback, and tasks history (id 2)
 * refreshes or defers the task view. A deferred load sets a flag that resumeUpdates replays later.
 */
package ru.lansatia.tasks;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.db.table.companyInfo.CompanyInfoCursor;
import ru.lansatia.db.table.companyInfo.CompanyInfoTable;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceRepository;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.service.TaskDistanceViewService;

final class ClusterRouteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	final ClusterRouteFragment fragment;
	
    ClusterRouteLoaderCallbacks(ClusterRouteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for any id outside 0 to 2.
        CursorLoader cursorLoader = null;
        switch (id) {
            case 0:
                TasksDistanceRepository tasksRepository = new TasksDistanceRepository();
                cursorLoader = tasksRepository.createTasksLoader(fragment.getActivity());
                break;
            case 1:
            	CompanyInfoTable companyInfoTable = new CompanyInfoTable();
            	cursorLoader = companyInfoTable.createProjectedLoader(fragment.getActivity());
            	break;
            case 2:
            	TasksHistoryTable tasksHistoryTable = new TasksHistoryTable();
            	cursorLoader = tasksHistoryTable.createStaleLoader(fragment.getActivity());
            	break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
            	TaskDistanceViewService.queryStatus(fragment.getActivity(), fragment.handler);
                // The new routeCursor is stored before refreshRoute runs, so the subclass reads
                // the fresh rows.
                fragment.routeCursor = TasksDistanceCursor.fromCursor(data);
                if (!fragment.deferUpdates){
                    fragment.refreshRoute();
                } else {
                	fragment.distanceLoaded = true;
                }
                // Collects only real task rows of user type 1; divider rows carry no location and
                // are skipped.
                ArrayList<LatLngSerializable> locations = new ArrayList<LatLngSerializable>();
                // Walks every row from the first. For example, rows [divider, type 1, type 2, type
                // 1] give two locations, kept in cursor order.
                if (fragment.routeCursor != null) {
                    if (fragment.routeCursor.moveToFirst()) {
                        while (!fragment.routeCursor.isAfterLast()) {
                            if (!fragment.routeCursor.hasDividerTitle()) {
                            	if (fragment.routeCursor.getUserType() == 1) {
                            		locations.add(fragment.routeCursor.getLatLng());
                            	}
                            }
                            fragment.routeCursor.moveToNext();
                        }
                    }
                }
                // ClustersCallback copies the result into fragment.clusters. The location request
                // that follows sends a directions request toward the first route row.
                ClusteringTask clusteringTask = new ClusteringTask(fragment, locations);
                fragment.commandQueue.execute(clusteringTask, new ClustersCallback(fragment));
                fragment.requestCurrentLocation();
                break;
            case 1:
                // The old company cursor is closed before it is replaced, because
                // ClusterLocationCallback reads the warehouse from this field.
                if (fragment.companyCursor != null) {
                	fragment.companyCursor.close();
                }
                fragment.companyCursor = CompanyInfoCursor.wrap(data);
            	break;
            case 2:
				fragment.tasksCursor = TasksCursor.from(data);
				if (!fragment.deferUpdates) {
                    fragment.refreshTasks();
                } else {
                	fragment.tasksLoaded = true;
                }
				break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset each cursor is closed and set to null. The route and task views are then
        // refreshed, or flagged for replay, so the subclasses see the empty state.
        switch (loader.getId()) {
            case 0:
            	if (fragment.routeCursor != null) {
            		fragment.routeCursor.close();
                }
            	fragment.routeCursor = null;
            	if (!fragment.deferUpdates){
                    fragment.refreshRoute();
                } else {
                	fragment.distanceLoaded = true;
                }
                break;
            case 1:
                if (fragment.companyCursor != null) {
                	fragment.companyCursor.close();
                }
                fragment.companyCursor = null;
            	break;
            case 2:
            	if (fragment.tasksCursor != null) {
            		fragment.tasksCursor.close();
                }
				fragment.tasksCursor = null;
				if (!fragment.deferUpdates) {
                    fragment.refreshTasks();
                } else {
                	fragment.tasksLoaded = true;
                }
				break;
        }
    }
}
