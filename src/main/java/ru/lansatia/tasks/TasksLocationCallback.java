/*
 * Continues a load once a location request ends. With a fix it turns the driver's position into a
 * point, keeps loading shown and queues an immediate GetAllTasksCommand with TasksCommandCallback
 * on the fragment's command queue. Without one it shows a long toast and turns loading off.
 */
package ru.lansatia.tasks;

import android.location.Location;
import android.widget.Toast;

import com.jalnetro.networkqueue.tasks.ImmediateNetworkTask;

import ru.lansatia.R;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.network.commands.tasks.GetAllTasksCommand;

final class TasksLocationCallback implements LocationCallback {
    final TasksListFragment fragment;

    TasksLocationCallback(TasksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onLocation(Location location) {
        LatLngSerializable driverPoint = new LatLngSerializable(location);
        fragment.setLoading(true);
        GetAllTasksCommand command = new GetAllTasksCommand(fragment.getActivity(), driverPoint);
        fragment.commandQueue.execute(new ImmediateNetworkTask(command), new TasksCommandCallback(fragment));
    }

    @Override public final void onUnavailable() {
        Toast.makeText(fragment.getActivity(), R.string.location_has_not_found, Toast.LENGTH_LONG).show();
        fragment.setLoading(false);
    }
}
