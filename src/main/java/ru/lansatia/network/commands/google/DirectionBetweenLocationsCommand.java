package ru.lansatia.network.commands.google;

import android.content.Context;

import com.jalnetro.networkqueue.NetworkCommandResult;

import ru.lansatia.db.table.distancematrix.DistanceMatrixCursor;
import ru.lansatia.db.table.distancematrix.DistanceMatrixDao;
import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.requests.google.GetDirectionsRequest;
import ru.lansatia.service.TaskDistanceViewService;

/**
 * Fetches the route between two points and keeps it in the distance matrix under the points' task
 * ids ("" for a point that is no task, such as the courier's position): in progress while it
 * runs, then done with the routes, or error. Travel mode is driving for a person with a car, else
 * transit. A stored route asks for new arrival predictions.
 */
public class DirectionBetweenLocationsCommand extends SimpleNetworkCommand<DirectionRouteArrayList> {
    private static final String TAG = DirectionBetweenLocationsCommand.class.getSimpleName();

    private String fromTask;
    private String toTask;
    private String travelMode;

    public DirectionBetweenLocationsCommand(Context context, LatLngSerializable from, LatLngSerializable to) {
        // super(null) because the request needs travelMode, which is worked out first.
        super(null);
        // Fixed at construction. A later change to the person's car does not alter this command.
        travelMode = new PersonInfoTable().queryHasCar(context.getContentResolver()) ? "driving" : "transit";
        restRequest = new GetDirectionsRequest(context, from, to, null, travelMode);
        // A point that is no task gets "", so the matrix key is never null.
        fromTask = from.taskId != null ? from.taskId : "";
        toTask = to.taskId != null ? to.taskId : "";
    }

    /**
     * The task's position with its id; a task that is gone gives 0,0.
     */
    static LatLngSerializable taskLocation(Context context, String taskId) {
        TasksCursor cursor = new TasksQuery().queryRowByServerId(context.getContentResolver(), taskId);
        // A missing task still gives a point carrying its id, at 0,0, so the result is stored
        // under that task id.
        LatLngSerializable location = cursor.moveToFirst() ? cursor.getLatLng() : new LatLngSerializable(0d, 0d, taskId);
        cursor.close();
        return location;
    }

    @Override
    public void rightNowInUi(Context context) {
        super.rightNowInUi(context);
        // Marked in progress at once on the UI thread, before the command runs.
        new DistanceMatrixDao().updateStatus(contentResolver, fromTask, toTask, travelMode, DistanceMatrixCursor.STATUS_IN_PROGRESS);
    }

    @Override
    public NetworkCommandResult<DirectionRouteArrayList> afterExecuteInBg(DirectionRouteArrayList routes) {
        // The status becomes done whatever the routes hold.
        new DistanceMatrixDao().saveDistance(contentResolver, fromTask, toTask, travelMode, DistanceMatrixCursor.STATUS_DONE, routes);
        return super.afterExecuteInBg(routes);
    }

    @Override
    public NetworkCommandResult<DirectionRouteArrayList> onExecuteFailedInBg(Exception exception) {
        new DistanceMatrixDao().updateStatus(contentResolver, fromTask, toTask, travelMode, DistanceMatrixCursor.STATUS_ERROR);
        return super.onExecuteFailedInBg(exception);
    }

    @Override
    public void afterExecuteInUi(NetworkCommandResult commandResult, Context context) {
        super.afterExecuteInUi(commandResult, context);
        // Only a stored route asks for new predictions; an error does not.
        if (commandResult.getCommandStatus() == NetworkCommandResult.STATUS_OK) {
            TaskDistanceViewService.requestPredictionUpdate(context);
        }
    }

    @Override
    public String getTag() {
        // Fixed tag instead of the request's tag, so all route commands share it.
        return TAG;
    }
}
