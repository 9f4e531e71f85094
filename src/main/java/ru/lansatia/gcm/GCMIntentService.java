/*
 * Handles push messages by reading the "action" extra and choosing one branch. Most branches do
 * not work directly but hand network or database commands to the queue through QueueHelper.
 * Location-related actions first ask for a position and enqueue the task fetch from its callback.
 * Whatever the branch, the push action is then reported to Analytics as a "getPush" event.
 * IntentService runs onHandleIntent off the main thread, one intent at a time.
 */
package ru.lansatia.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.jalnetro.networkqueue.QueueHelper;
import com.jalnetro.networkqueue.tasks.AsyncTaskManager;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.R;
import ru.lansatia.activity.ErrorActivity;
import ru.lansatia.activity.SplashActivity;
import ru.lansatia.db.dbCommand.ClearDbCommand;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.location.TrackingServiceLauncher;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.network.HttpClientHelper;
import ru.lansatia.network.commands.SimpleSaveToDbNetworkCommand;
import ru.lansatia.network.commands.tasks.GetAllTasksCommand;
import ru.lansatia.network.requests.settings.GetCompanyInfoRequest;
import ru.lansatia.network.requests.settings.GetGpsOptionsRequest;
import ru.lansatia.network.requests.settings.GetPersonInfoRequest;
import ru.lansatia.util.Analytics;
import ru.lansatia.util.DebugLog;

public class GCMIntentService extends IntentService {
    private static final String TAG = GCMIntentService.class.getSimpleName();
    /**
     * Bound to this service's context in onCreate and released in onDestroy, so it is only usable
     * between those two calls.
     */
    private AsyncTaskManager networkQueue = new AsyncTaskManager();

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.logMethodCall(); DebugLog.logIntent(intent);

        // Starts as an empty string when the intent has no extras. If the extras lack "action",
        // getString gives null instead.
        String action = "";
        if (intent.getExtras() != null)
            action = intent.getExtras().getString("action");

        // Each test calls equals on the literal, so a null action falls through to the unhandled
        // branch without a NullPointerException.
        if ("send_me_position".equals(action))
            TrackingServiceLauncher.saveLocation(this, "push");
        else if ("stateChanged".equals(action))
            fetchLocationAndSendTasks();
        else if ("assigned".equals(action))
            fetchLocationAndSendTasks();
        else if ("unassigned".equals(action))
            fetchLocationAndSendTasks();
        else if ("changed".equals(action))
            fetchLocationAndSendTasks();
        else if ("update chat".equals(action)) {
        } else if ("clean base".equals(action)) {
            // Clears the local database through the queue, resets the HTTP client helper and wipes
            // the "storage_lansatia" preferences. The database clear is only enqueued here, so it
            // may finish after the preferences are gone.
            clearLocalData();
            HttpClientHelper.clear();
            SharedPreferences storage = getSharedPreferences("storage_lansatia", MODE_PRIVATE);
            SharedPreferences.Editor editor = storage.edit();
            editor.clear();
            // apply writes the emptied preferences in the background and does not wait for the
            // disk.
            editor.apply();
        } else if ("company changed".equals(action)) {
            // Fetches company info and saves it through the queued save-to-database command.
            GetCompanyInfoRequest getCompanyInfoRequest = new GetCompanyInfoRequest(this);
            final SimpleSaveToDbNetworkCommand updateCompanyInfo =
                    new SimpleSaveToDbNetworkCommand(getCompanyInfoRequest);
            QueueHelper.putCommandToQueue(this, updateCompanyInfo);
        } else if ("person_assigned".equals(action)) {
            // Starts SplashActivity from the service.
            SplashActivity.start(this);
        } else if ("person_unassigned".equals(action)) {
            // Enqueues the database clear first and stops tracking. It then wakes the queue
            // service so the clear is processed, and shows the person-not-assigned error screen.
            clearLocalData();

            TrackingServiceLauncher.stop(this);
            QueueHelper.wakeUpService(this);

            int messageId = R.string.error_activity_person_not_assigned_text;
            int imageId = R.drawable.splash_no_connection_image;

            ErrorActivity.start(
                    GCMIntentService.this,
                    messageId,
                    imageId
            );
        } else if ("update_config".equals(action)) {
            // Fetches the GPS options and stores them through the queue.
            GetGpsOptionsRequest getGpsOptionsRequest = new GetGpsOptionsRequest(this);
            final SimpleSaveToDbNetworkCommand updateConfig =
                    new SimpleSaveToDbNetworkCommand(getGpsOptionsRequest);
            QueueHelper.putCommandToQueue(this, updateConfig);
        } else if ("person_changed".equals(action)) {
            // Fetches the person info and stores it through the queue.
            GetPersonInfoRequest getPersonInfoRequest = new GetPersonInfoRequest(this);
            final SimpleSaveToDbNetworkCommand updatePersonInfo =
                    new SimpleSaveToDbNetworkCommand(getPersonInfoRequest);
            QueueHelper.putCommandToQueue(this, updatePersonInfo);
        } else {
            DebugLog.logUnhandledAction();
        }
        // Runs for every intent, handled or not, so each push produces one analytics event.
        JSONObject params = new JSONObject();
        try {
            params.put("push_action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.logEvent("getPush", params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        networkQueue.attachContext(this);
    }

    @Override
    public void onDestroy() {
        networkQueue.detachContext();
        super.onDestroy();
    }

    /**
     * Only enqueues a ClearDbCommand. The data is gone when the queue runs that command, not when
     * this method returns.
     */
    private void clearLocalData() {
        QueueHelper.putCommandToQueue(GCMIntentService.this, new ClearDbCommand());
    }

    /**
     * Asynchronous: the callback can fire after onHandleIntent has returned. Both callback paths
     * end in sendTasksForLocation, so tasks are requested whether or not a fresh position arrives.
     */
    private void fetchLocationAndSendTasks() {
        CurrentLocationService.requestLocation(this, this, new LocationCallback() {
            @Override
            public final void onLocation(Location location) {
                sendTasksForLocation(GCMIntentService.this, location);
            }

            @Override
            public final void onUnavailable() {
                //если не удалось получить локацию
                //отправим задачи по последней известной локации
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // This can be null when GPS has no fix yet; the tasks are then asked for without a position.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                sendTasksForLocation(GCMIntentService.this, location);
            }
        });
    }

    /**
     * A null location becomes a null LatLngSerializable, so GetAllTasksCommand is queued with no
     * position.
     */
    private static void sendTasksForLocation(Context context, Location location) {
        LatLngSerializable latLng = location == null ? null : new LatLngSerializable(location);
        QueueHelper.putCommandToQueue(context, new GetAllTasksCommand(context, latLng));
    }
}
