/*
 * Handles the route-optimization response. On success it joins the per-cluster waypoint orders
 * into one position-to-task-id map, appends every task not yet placed, and passes the map to
 * sendRouteOrder. On failure it maps the error text to a message id and shows a toast. Loading is
 * turned off at the end of both paths.
 */
package ru.lansatia.tasks;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.tasks.ResultHolder;

import java.util.ArrayList;
import java.util.HashMap;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.util.ToastUtils;

final class DirectionsCallback extends ResultHolder {
	final ClusterRouteFragment fragment;
	
	DirectionsCallback(ClusterRouteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void publish(Object result) {
		NetworkCommandResult commandResult = (NetworkCommandResult) result;
        super.publish(commandResult);
        fragment.setLoading(true);
        // Status 0 takes the ordering path; any other value goes to the error branch.
        if(commandResult.getCommandStatus().intValue() == 0) {
            DirectionRouteArrayList responce;
            responce = (DirectionRouteArrayList) commandResult.getExtraResult();
            TasksCursor tasks = fragment.routeCursor;
            // Ordering needs both the activity and the route cursor, so it stops early when either
            // is missing.
            if (fragment.getActivity() == null || tasks == null) {
            	fragment.setLoading(false);
            	return;
            }
            HashMap<Integer, String> order = new HashMap<Integer, String>();
            int curOrder = 0;
            String taskId = "";
            // Positions continue across routes. With route 0 waypoint order [2, 0] and route 1
            // order [1], positions 0 and 1 get items 2 and 0 of sortedClusters[0], position 2 gets
            // item 1 of sortedClusters[1], and curOrder ends at 3.
            for (int i = 0; i < responce.routes.size(); i++) {
                LatLngSerializable cluster;
                ArrayList<Integer> orderPriority = null;
                orderPriority = responce.routes.get(i).getWaypointOrder();
                for (int j = 0; j < orderPriority.size(); j++) {
                    int id = orderPriority.get(j).intValue();
                    cluster = responce.sortedClusters.get(i).get(id);
                    taskId = cluster.taskId;
                    int pos = curOrder + j;
                    order.put(pos, taskId);
                }
                curOrder += orderPriority.size();
            }
            // Tasks that no route placed are appended after the routed ones, in cursor order.
            // containsValue scans every value, so each check grows with the size of the map.
            tasks.moveToPosition(-1);
            while (tasks.moveToNext()) {
                if (!tasks.hasDividerTitle()) {
                    if (!order.containsValue(tasks.getTaskId())) {
                        taskId = tasks.getTaskId();
                        order.put(curOrder++, taskId);
                    }
                }
            }
            fragment.sendRouteOrder(order);
        } else {
        	// The message of the exception's cause is compared with the directions status strings;
        	// any other text keeps the unknown-error message.
        	String error = commandResult.getCauseException().getCause().getMessage();
        	int messageId = R.string.direction_error_unknown;
        	
    		if (error.equals("ZERO_RESULTS")) {
    			messageId = R.string.direction_error_zero_results;
    		} else if (error.equals("INVALID_REQUEST")) {
    			messageId = R.string.direction_error_invalid_request;
    		} else if (error.equals("MAX_WAYPOINTS_EXCEEDED")) {
    			messageId = R.string.direction_error_max_waypoints;
    		} else if (error.equals("NOT_FOUND")) {
    			messageId = R.string.direction_error_not_found;
    		} else if (error.equals("OVER_QUERY_LIMIT")) {
    			messageId = R.string.direction_error_over_query_limit;
    		} else if (error.equals("REQUEST_DENIED")) {
    			messageId = R.string.direction_error_denied;
    		} 
        	ToastUtils.showToastRes(fragment.getActivity(), messageId);
        }
        fragment.setLoading(false);
	}
}
