/*
 * Handles the refresh and optimize actions of the delivering info view for the task list fragment.
 * Refresh starts a location request and task load, then writes 0 into the distance matrix
 * timestamp column with no selection. Optimize shows loading and requests a location that
 * ClusterLocationCallback handles.
 */
package ru.lansatia.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;

import ru.lansatia.db.table.distancematrix.DistanceMatrixDao;
import ru.lansatia.db.table.distancematrix.DistanceMatrixRows;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.view.DeliveringInfoListener;

final class TasksDeliveringInfoListener implements DeliveringInfoListener {

    final TasksListFragment fragment;

    public TasksDeliveringInfoListener(TasksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.requestLocationAndLoad();
        DistanceMatrixDao dao = new DistanceMatrixDao();
        ContentResolver contentResolver = fragment.getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(DistanceMatrixRows.TIMESTAMP.getName(), 0);
        dao.update(contentResolver, values, null, null);
    }

    @Override
    public final void onOptimize() {
        fragment.setLoading(true);
        // The loading state is set again before asking for location.
        fragment.setLoading(true);
        // The fragment is passed as the request owner, the same object that
        // TasksListFragment.onDetach hands to cancelRequests.
        CurrentLocationService.requestLocation(fragment.getActivity(), fragment, new ClusterLocationCallback(fragment));
    }
}
