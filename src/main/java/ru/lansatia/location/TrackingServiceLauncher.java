/*
 * Static helpers that build intents for TrackingService's start, stop, forced-save and
 * activity-change actions, and either start the service with them or wrap them in pending intents.
 * Every pending intent uses request code 0 on the same service class, so they differ only by
 * action.
 */
package ru.lansatia.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.lansatia.util.DebugLog;

public class TrackingServiceLauncher {

    private final static String TAG = TrackingServiceLauncher.class.getSimpleName();
	
	public static void start(Context context) {
		DebugLog.trace();
		Intent intent = new Intent(context, TrackingService.class);
		intent.setAction(TrackingService.ACTION_START_SERVICE);
		// This only sets isTracking in the service; the service starts its trackers in onCreate in
		// any case.
		context.startService(intent);
	}
	
	public static void stop(Context context) {
		DebugLog.trace();
		// Stop is delivered as a start command whose action makes the service stop itself.
		context.startService(stopIntent(context));
	}
	
	public static void saveLocation(Context context, String absenceReason) {
		DebugLog.trace();
		// The service ignores this unless tracking was started.
		context.startService(saveLocationIntent(context, absenceReason));
	}
	
	public static PendingIntent getStartPendingIntent(Context context, boolean noCreate) {
		Intent intent = new Intent(context, TrackingService.class);
		intent.setAction(TrackingService.ACTION_START_SERVICE);
		// True selects FLAG_NO_CREATE, which returns null if no such pending intent exists.
		int flag = noCreate ? PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_UPDATE_CURRENT;
		return PendingIntent.getService(context, 0, intent, flag);
	}

	public static PendingIntent getStopPendingIntent(Context context, boolean noCreate) {
		int flag = noCreate ? PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_UPDATE_CURRENT;
		// With noCreate true this returns null when no stop pending intent exists yet.
		return PendingIntent.getService(context, 0, stopIntent(context), flag);
	}
	
	private static Intent stopIntent(Context context) {
		Intent intent = new Intent(context, TrackingService.class);
		intent.setAction(TrackingService.ACTION_STOP_SERVICE);
		return intent;
	}
	
	private static Intent saveLocationIntent(Context context, String absenceReason) {
		Intent intent = new Intent(context, TrackingService.class);
		intent.setAction(TrackingService.ACTION_SAVE_LOCATION_FORCE);
		intent.putExtra("reason", absenceReason);
		return intent;
	}

	public static PendingIntent getSaveLocationPendingIntent(Context context, String absenceReason) {
		// Pending intents are matched by action and not by extras, so FLAG_UPDATE_CURRENT replaces
		// the reason on an existing save-location pending intent with the latest one.
		return PendingIntent.getService(context, 0, saveLocationIntent(context, absenceReason), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent getActivityChangePendingIntent(Context context) {
		Intent intent = new Intent(context, TrackingService.class);
		intent.setAction(TrackingService.ACTION_ACTIVITY_CHANGE);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
