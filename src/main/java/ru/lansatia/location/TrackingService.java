/*
 * Background service that reports the device's position and phone state to a server through a
 * network command queue. In onCreate it starts a location updater and an activity tracker. It also
 * loads tasks and GPS options through two cursor loaders that content observers reload, and turns
 * task rows into geofences. Location updates, forced-save intents and a regained cell signal each
 * call sendLocation, which builds a LocationDto, queues it and re-arms an idle timer that sends
 * again if nothing else does. Update intervals are recomputed from the GPS options row, the
 * detected activity and battery state whenever any of these change.
 */
package ru.lansatia.location;

import android.app.PendingIntent;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.f;
import com.jalnetro.networkqueue.QueueHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.db.table.gpsOptions.GpsOptionsCursor;
import ru.lansatia.db.table.gpsOptions.GpsOptionsDao;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.dto.LocationDto;
import ru.lansatia.dto.WorkedPeriodsDto;
import ru.lansatia.location.provider.LocationClient;
import ru.lansatia.location.provider.LocationUpdater;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.requests.settings.PostPositionRequest;
import ru.lansatia.util.Analytics;
import ru.lansatia.util.DebugLog;

public class TrackingService extends PhoneInfoService implements Loader.OnLoadCompleteListener {
	
	static final String TAG = TrackingService.class.getSimpleName();
	/**
	 * Supplies location updates and geofence registration; started in onCreate and stopped by both
	 * the stop action and onDestroy.
	 */
	LocationUpdater locationTracker;
	private LocationClient activityTracker;
	/**
	 * Set only by the start action and cleared by the stop action; activity changes and forced
	 * saves are ignored while it is false.
	 */
	private Boolean isTracking = false;
	/**
	 * GPS options cursor kept open between loads and closed in onDestroy; readers check
	 * moveToFirst and fall back to defaults when it has no row.
	 */
	private GpsOptionsCursor gpsOptions;
	CursorLoader tasksLoader;
	CursorLoader gpsOptionsLoader;
	/**
	 * Previous non-null location, used only to compute the distance field of the next report.
	 */
	private Location lastLocation;
	/**
	 * GPS on/off timestamps gathered since the last report; sendLocation hands it to the DTO and
	 * starts a fresh one.
	 */
	private WorkedPeriodsDto workedPeriods;
	/**
	 * Created with the service, so it posts to the thread the service was built on; it holds the
	 * single pending idle send.
	 */
	private Handler handler = new Handler();
	private DelayedLocationRunnable locationRunnable;
	private ContentObserver tasksObserver;
	private ContentObserver gpsOptionsObserver;

    public static final String ACTION_START_SERVICE = "ACTION_START_SERVICE",
            ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE",
            ACTION_SAVE_LOCATION_FORCE = "ACTION_SAVE_LOCATION_FORCE",
            ACTION_ACTIVITY_CHANGE = "ACTION_ACTIVITY_CHANGE";

    // detected activity type of the user
    private int userStatus = DetectedActivity.UNKNOWN;
        /**
         * Holds the previous gsmSignalStrength; a change from 0 to positive triggers an immediate
         * send.
         */
        private int lastGsmSignalStrength;

	public void onCreate() {
		super.onCreate();

		DebugLog.trace();
		workedPeriods = new WorkedPeriodsDto();

		// connectionCallbacks is an instance field initialised during construction, before
		// onCreate runs, so it is non-null here.
		locationTracker = new LocationUpdater(this, connectionCallbacks);
        activityTracker = new LocationClient(this);

		locationTracker.start();
        activityTracker.start();
		// Starts both loaders; their results arrive in onLoadComplete, told apart by loader id.
		startLoading();
		
		tasksObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				// Reloads the existing loader when there is one; startLoading is only a fallback
				// when none has been created.
				if (tasksLoader != null) tasksLoader.forceLoad();
				else startLoading();
			}
		};
		TasksQuery query = new TasksQuery();
		query.registerObserver(getContentResolver(), tasksObserver);
		
		gpsOptionsObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if (gpsOptionsLoader != null) gpsOptionsLoader.forceLoad();
				else startLoading();				
			}
		};
		GpsOptionsDao dao = new GpsOptionsDao();
		dao.registerObserver(getContentResolver(), gpsOptionsObserver);
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as delivered when the system restarts a sticky service, keeps this empty
		// action and falls through to the final START_NOT_STICKY return.
		String action = "";
		if (intent != null) {
			action = intent.getAction();
		}

		DebugLog.trace();
		if (ACTION_STOP_SERVICE.equals(action)) {
			isTracking = false;
			locationTracker.stop();
            activityTracker.stop();
			// Cancelling the idle send and stopSelf are posted as a later message, so they run
			// after this onStartCommand call has returned.
			new Handler().post(new Runnable() {
				public void run() {
					cancelDelayedSave();
					stopSelf();
				}
			});
			return START_NOT_STICKY;
		} else if (ACTION_START_SERVICE.equals(action)) {
            isTracking = true;
            return START_STICKY;
		} else if (ACTION_ACTIVITY_CHANGE.equals(action) && isTracking) {
            if (ActivityRecognitionResult.a(intent)) {
                // most probable activity and its confidence
                ActivityRecognitionResult result = ActivityRecognitionResult.b(intent);
                DetectedActivity mostProbableActivity = result.a();

                int confidence = mostProbableActivity.b();

                int activityType = mostProbableActivity.a();
                DebugLog.trace();
                // Intervals are recomputed only when the activity type actually changes; repeated
                // reports of the same type do nothing.
                if (userStatus != activityType) {
                    userStatus = activityType;
                    updateLocationRequest();
                }
            }
			return START_STICKY;
		} else if (ACTION_SAVE_LOCATION_FORCE.equals(action) && isTracking) {
			// The intent is non-null here because its action matched; the reason comes from the
			// extra set by TrackingServiceLauncher.saveLocationIntent.
			String absenceReason = intent.getStringExtra("reason");
			sendLocation(locationTracker.getLastLocation(), absenceReason);
			return START_STICKY;
		}
		// Actions gated on isTracking land here when tracking is off, as do unknown and null
		// actions.
		return START_NOT_STICKY;
	}

	/**
	 * Drops the idle send posted by the last sendLocation, if it is still pending.
	 */
	final void cancelDelayedSave() {
		if (handler != null) {
			handler.removeCallbacks(locationRunnable);
		}
	}
	
	public void onDestroy() {
		DebugLog.trace();
		// Trackers stop first, then both loaders are detached and the options cursor closed, and
		// finally the observers are unregistered so no later data change reloads anything.
		locationTracker.stop();
        activityTracker.stop();
		if (tasksLoader != null) {
			tasksLoader.unregisterListener(this);
			tasksLoader.cancelLoad();
			tasksLoader.stopLoading();
		}
		if (gpsOptionsLoader != null) {
			gpsOptionsLoader.unregisterListener(this);
			gpsOptionsLoader.cancelLoad();
			gpsOptionsLoader.stopLoading();
			if (gpsOptions != null && !gpsOptions.isClosed()) {
				gpsOptions.close();
				gpsOptions = null;
			}
		}
		if (tasksObserver != null) getContentResolver().unregisterContentObserver(tasksObserver);
		if (gpsOptionsObserver != null) getContentResolver().unregisterContentObserver(gpsOptionsObserver);
		super.onDestroy();
	}

	/**
	 * Recomputes the location request intervals and re-subscribes only when they differ from the
	 * tracker's current ones; without Play services nothing happens.
	 */
	private void updateLocationRequest() {
		if (LocationUpdater.isPlayServicesAvailable(this)) {
			// Default when no GPS options row exists: min 300000 ms (5 min) and max 420000 ms (7
			// min), following the constructor's (min, max) order.
			UpdateIntervalDto intervalsDtoNew = new UpdateIntervalDto(300000L, 420000L);
			if (gpsOptions != null && gpsOptions.moveToFirst()) {
                // Only IN_VEHICLE uses the plug- and battery-dependent interval; every other
                // status, including UNKNOWN before any detection, uses the walking interval.
                switch (userStatus) {
                    case DetectedActivity.IN_VEHICLE:
                        intervalsDtoNew = gpsOptions.getUpdateInterval(isPluggedIn(), batteryLevel);
                        break;
                    default:
                        intervalsDtoNew = gpsOptions.getWalkUpdateInterval(batteryLevel);
                }
			}

			UpdateIntervalDto intervalsDtoOld = locationTracker.getUpdateInterval();
			// Uses value equality from UpdateIntervalDto.equals; old updates are removed before
			// the new params are set and the listener is registered again.
			if (!intervalsDtoOld.equals(intervalsDtoNew)) {
				locationTracker.removeLocationUpdates();
				locationTracker.setLocationUpdateParams(
						intervalsDtoNew,
						105
				);
				locationTracker.requestLocationUpdates(locationListener);
			}
		}
	}

    /**
     * Builds and queues one position report, then schedules the next idle send; location may be
     * null, as it is when the idle runnable calls this.
     */
    final void sendLocation(Location location, String absenceReason) {
		DebugLog.trace();
		// Cancelling first keeps at most one idle send pending, since each call posts a new one at
		// the end.
		cancelDelayedSave();
		Float distance = null;
		// Distance needs both points, so a null location gives a null distance; a null location
		// also leaves lastLocation unchanged for the next comparison.
		if (lastLocation != null && location != null) {
			distance = lastLocation.distanceTo(location);
		}
		if (location != null) {
			lastLocation = location;
		}
		LocationDto dtoLocation = new LocationDto(location);
		dtoLocation.setBatteryChargerType(chargePlugType);
		dtoLocation.setBatteryLevelPrs(batteryLevel);
		dtoLocation.setCellSignalStrength(gsmSignalStrength);
		dtoLocation.setCellId(cellId);
		dtoLocation.setCellType(networkType);
		dtoLocation.setCellOperator(simOperator);
		dtoLocation.setGpsSatelliteCount(satelliteCount);
		Boolean isGpsEnabled = false;
		if (locationManager != null) isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		dtoLocation.setIsGpsEnabled(isGpsEnabled);
		dtoLocation.setWifiState(wifiState);
		dtoLocation.setWiFiSignalStrength(wifiSignalLevel);
		dtoLocation.setWiFiSSID(wifiSsid);
		dtoLocation.setDistanceFromLastLocation(distance);
		// Any nonzero setting value counts as airplane mode on; a missing setting reads as 0.
		boolean isAirPlaneEnabled = Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		dtoLocation.setAirplaneMode(isAirPlaneEnabled);
		dtoLocation.setUserStatus(userStatus);
		dtoLocation.setGpsWorkedPeriods(workedPeriods);
		// Hands the collected periods to this report and starts a fresh collection, so each
		// recorded start or stop goes into exactly one report.
		workedPeriods = new WorkedPeriodsDto();

		// Both empty and null reasons are left off the DTO, while the analytics params below
		// receive absenceReason exactly as passed.
		if (!TextUtils.isEmpty(absenceReason)) {
			dtoLocation.setAbsenceReason(absenceReason);
		}
		
        final Double lat = dtoLocation.getLatitude();
        final Double lon = dtoLocation.getLongitude();
        final Float acc = dtoLocation.getAccuracy();
        JSONObject params = new JSONObject();
        try {
            params.put("lat", lat);
            params.put("lng", lon);
            params.put("absence_reason", absenceReason);
            params.put("accuracy", acc);
        } catch (JSONException e) { e.printStackTrace(); }
        Analytics.logEvent(" changeLocation", params);
        PostPositionRequest dataRequest = new PostPositionRequest(this, dtoLocation);
		SimpleNetworkCommand command = new SimpleNetworkCommand(dataRequest);
		QueueHelper.putCommandToQueue(this, command);

		// Re-arms the idle timer for 10 * 60 * 1000 = 600000 ms by default, or for the options
		// row's idle time; a report with no location goes out then unless another send cancels it
		// first.
		locationRunnable = new DelayedLocationRunnable(this);
		long sendIfIdleTime = 10 * 60 * 1000;
		if (gpsOptions != null && gpsOptions.moveToFirst()) sendIfIdleTime = gpsOptions.getSendGpsIfIdleTime();
		handler.postDelayed(locationRunnable, sendIfIdleTime);
	}

	@Override
	protected final void onCellInfoUpdated() {
		super.onCellInfoUpdated();
		// Fires only on a change from 0 to a positive strength: 0 to 12 sends, 12 to 15 does not,
		// and 15 to 0 to 8 sends again. The field starts at 0, so the first positive reading also
		// sends.
		if (gsmSignalStrength > 0 && lastGsmSignalStrength == 0) {
			sendLocation(locationTracker.getLastLocation(), null);
			updateLocationRequest();
		}
		lastGsmSignalStrength = gsmSignalStrength;
	}

	@Override
	protected final void onBatteryChanged() {
		super.onBatteryChanged();
		// Battery level or charging state may change which interval the GPS options return.
		updateLocationRequest();
	}

	@Override
	protected final void onGpsStarted() {
		// Timestamps go into the current periods object until the next sendLocation replaces it.
		workedPeriods.addNewStartTime(System.currentTimeMillis());
		super.onGpsStarted();
	}

	@Override
	protected final void onGpsStopped() {
		workedPeriods.addNewStopTime(System.currentTimeMillis());
		super.onGpsStopped();
	}

	public IBinder onBind(Intent intent) {
		DebugLog.trace();
		// No binding is offered; the service is driven only by start intents.
		return null;
	}

	/**
	 * Each location update is reported at once, which also resets the idle timer.
	 */
	LocationChangeListener locationListener = new LocationChangeListener() {
		public final void onLocationChanged(Location loc) {
			DebugLog.trace();
			sendLocation(loc, null);
		}
	};

	private ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks() {
		// Requests updates and registers whatever geofences are known by now; if tasks load later,
		// onLoadComplete adds them because the tracker is then connected.
		public final void onConnected() {
			locationTracker.requestLocationUpdates(locationListener);
            locationTracker.addGeofences(geofences, getLocationPendingIntent());
		}

		@Override
		public final void onConnectionFailed(com.google.android.gms.common.a_2 connectionResult) {
		}
	};

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent on every call, so
     * repeated geofence registrations share one target.
     */
    PendingIntent getLocationPendingIntent() {
        Intent intent = new Intent(this, GeofencingService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

	/**
	 * Creates fresh loaders for tasks (id 786) and GPS options (id 269); onLoadComplete switches
	 * on these ids, so the two places must stay in step.
	 */
	void startLoading() {
		tasksLoader = new TasksQuery().createTypeLoader(this);
		tasksLoader.registerListener(786, this);
		tasksLoader.startLoading();
		
		gpsOptionsLoader = new GpsOptionsDao().createLoader(this);
		gpsOptionsLoader.registerListener(269, this);
		gpsOptionsLoader.startLoading();
	}

    /**
     * Geofences last handed to the tracker; onLoadComplete replaces the list only when
     * geofencesChanged reports a difference.
     */
    ArrayList<com.google.android.gms.location.e> geofences = new ArrayList<>();

	@Override
	public void onLoadComplete(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		switch (loader.getId()) {
			case 786:
				TasksCursor tasks = TasksCursor.from(cursor);
				ArrayList<com.google.android.gms.location.e> geofences = new ArrayList<>();
				// Builds one geofence per task row from the task id and its coordinates; a null or
				// empty cursor yields an empty list.
				if (tasks != null && tasks.moveToFirst()) {
					while (!tasks.isAfterLast()) {
						com.google.android.gms.location.e geofence = new f()
								.a(tasks.getTaskId())
								.a(tasks.getLatitude(), tasks.getLongitude())
								.b()
								.c()
								.a()
								.d();
						geofences.add(geofence);
						tasks.moveToNext();
					}
				}
				if (geofencesChanged(geofences)) {
					this.geofences = geofences;
					// When the tracker is not yet connected the list is kept, and onConnected
					// registers it later.
					if (locationTracker != null && locationTracker.isConnected()) {
						locationTracker.addGeofences(this.geofences, getLocationPendingIntent());
					}
				}
				// The tasks cursor is closed once read, whereas the GPS options cursor below is
				// kept open.
				if (tasks != null) tasks.close();
				break;
			case 269:
				// The new cursor replaces gpsOptions, and intervals are recomputed from it right
				// away.
				gpsOptions = GpsOptionsCursor.wrap(cursor);
				updateLocationRequest();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns false only when both lists have the same size and every new geofence matches an old
	 * one by equal f() values; order does not matter.
	 */
	private boolean geofencesChanged(ArrayList<com.google.android.gms.location.e> geofences) {
		if (geofences.size() == this.geofences.size()) {
			for (com.google.android.gms.location.e geofence : geofences) {
				boolean exists = false;
				for (com.google.android.gms.location.e geofenceOld : this.geofences) {
					if (geofence.f().equals(geofenceOld.f())) exists = true;
				}
				if (!exists) return true;
			}
			return false;
		}
		return true;
	}
}
