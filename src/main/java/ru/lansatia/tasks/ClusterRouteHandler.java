/*
 * Turns TaskDistanceViewService status messages, carried in arg1, into the fragment's loading
 * indicator: busy turns it on, stopped turns it off, and any other value changes nothing.
 */
package ru.lansatia.tasks;

import android.os.Handler;
import android.os.Message;

import ru.lansatia.service.TaskDistanceViewService;

final class ClusterRouteHandler extends Handler {
	final ClusterRouteFragment fragment;
	
    ClusterRouteHandler(ClusterRouteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void handleMessage(Message msg) {
		if (msg.arg1 == TaskDistanceViewService.STATUS_BUSY) {
			fragment.setLoading(true);
		} else if (msg.arg1 == TaskDistanceViewService.STATUS_STOPPED) {
			fragment.setLoading(false);
		}
	}
}
