/*
 * Drives the client g for one caller. start() restores the persisted updatesRequested flag before
 * calling client.b(), and stop() saves it, removes updates and calls client.c(). When a_ fires,
 * the caller's ConnectionCallbacks is told first, then a remembered request is re-sent or dropped.
 * requestLocationUpdates sends a LocationRequest built from updateInterval and priority only while
 * client.d() is true. Both caller listeners are held through WeakReference, so the caller must
 * keep its own strong references.
 */
package ru.lansatia.location.provider;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.common.e;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.g;
import com.google.android.gms.location.h;
import com.google.android.gms.location.i;
import com.google.android.gms.location.j;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.location.ConnectionCallbacks;
import ru.lansatia.location.LocationChangeListener;
import ru.lansatia.location.UpdateIntervalDto;
import ru.lansatia.util.Analytics;
import ru.lansatia.util.DebugLog;

public class LocationUpdater implements h, i {
    public static final String tag = LocationUpdater.class.getSimpleName();

    /**
     * Default 105, replaced by setLocationUpdateParams and read only when requestLocationUpdates
     * builds a request.
     */
    private int priority = 105;

    WeakReference<LocationChangeListener> locationCallback;

    private j locationListener = new j() {
        @Override
        public final void a(Location iLocation) {
            DebugLog.log();

            // Once the listener has been collected, updates are removed and updatesRequested is
            // cleared rather than dropping each fix.
            LocationChangeListener listener = locationCallback.get();

            if (listener != null) {
                listener.onLocationChanged(iLocation);
            } else {
                removeLocationUpdates();
            }
        }
    };

    private com.google.android.gms.common.c connectionCallbacks = new com.google.android.gms.common.c() {
        @Override
        public final void a_() {
            DebugLog.log();

            // The caller hears first; CurrentLocationService calls requestLocationUpdates from
            // here, which sets updatesRequested, so the branch below then re-sends that request
            // with the same listener.
            ConnectionCallbacks listener = connectionListener.get();
            if (listener != null) {
                listener.onConnected();
            }

            // The flag may come from prefs in start(), so after a restart with no listener given
            // yet, the request is cleared.
            if (updatesRequested) {
                DebugLog.log();
                if (locationCallback != null && locationCallback.get() != null) {
                    requestLocationUpdates(locationCallback.get());
                } else {
                    removeLocationUpdates();
                }
            }
        }

        @Override
        public final void b() {
            DebugLog.log();
        }
    };

    private com.google.android.gms.common.d connectionFailedListener = new com.google.android.gms.common.d() {
        @Override
        public final void a(com.google.android.gms.common.a_2 result) {
            DebugLog.log();
            ConnectionCallbacks listener = connectionListener.get();
            if (listener != null) {
                listener.onConnectionFailed(result);
            }
        }
    };

    /**
     * Passed as (min, max), UpdateIntervalDto's constructor order: 1000 ms min and 5000 ms max.
     */
    private UpdateIntervalDto updateInterval = new UpdateIntervalDto(1 * 1000L, 5000L);

    /**
     * True from requestLocationUpdates until removeLocationUpdates; stop() persists it and start()
     * restores it, so it outlives the instance.
     */
    boolean updatesRequested = false;

    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    WeakReference<ConnectionCallbacks> connectionListener;

    private g client;

    @SuppressLint("CommitPrefEdits")
    public LocationUpdater(Context contextLink, ConnectionCallbacks connectionListener) {
        // Инициализация хранилища настроек
        prefs = contextLink.getSharedPreferences(
                "ru.jalnetro.locationUtil.SHARED_PREFERENCES", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        this.connectionListener = new WeakReference<>(connectionListener);

        client = new g(contextLink,
                connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final void a(int i) {
        if (i != 0) {
            DebugLog.log();
        }
    }

    public final void stop() {
        DebugLog.log();

        // Saved before removeLocationUpdates resets it to false, so the stored value keeps whether
        // updates were wanted at stop time.
        prefsEditor.putBoolean("ru.jalnetro.locationUtil.KEY_UPDATES_REQUESTED", updatesRequested);
        prefsEditor.commit();
        if (client.d()) {
            removeLocationUpdates();
        }

        // Disconnected only after the updates are removed.
        client.c();
    }

    public final void start() {
        DebugLog.log();

        // On first run the key is written as false; later runs restore what the last stop() saved,
        // before client.b() leads to a_ reading it.
        if (prefs.contains("ru.jalnetro.locationUtil.KEY_UPDATES_REQUESTED")) {
            updatesRequested = prefs.getBoolean(
                    "ru.jalnetro.locationUtil.KEY_UPDATES_REQUESTED", false);
        } else {
            prefsEditor.putBoolean(
                    "ru.jalnetro.locationUtil.KEY_UPDATES_REQUESTED", false);
            prefsEditor.commit();
        }

        client.b();
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return e.a(context) == 0;
    }

    // ----------------------- LOCATION START ---------------------------------------------

    public final void requestLocationUpdates(LocationChangeListener callback) {
        DebugLog.log();

        // Listener and flag are stored even when nothing is sent below, so a_ re-sends the request
        // once connected.
        locationCallback = new WeakReference<>(callback);
        updatesRequested = true;

        LocationRequest locationRequest = LocationRequest.a();
        // The max interval goes to a(long) and the min to b; with the defaults that is 5000 and
        // 1000 ms, and with CurrentLocationService's parameters both are 0.
        locationRequest.a(updateInterval.getMaxUpdateInterval());
        locationRequest.a(priority);
        locationRequest.b(updateInterval.getMinUpdateInterval());

        if (client.d()) {
            client.a(locationRequest, locationListener);
        }
    }

    public final void removeLocationUpdates() {
        DebugLog.log();
        // Cleared even when client.d() is false and nothing is removed, so a_ will not re-request.
        updatesRequested = false;
        if (client.d()) {
            client.a(locationListener);
        }
    }

    public final Location getLastLocation() {
        DebugLog.log();
        Location location = null;
        if (client.d()) {
            // Null while client.d() is false.
            location = client.a();
        }
        return location;
    }

    public final void addGeofences(List<com.google.android.gms.location.e> geofenceRequestList, PendingIntent intent) {
        // client.a(intent, this) runs for every call; an empty list stops after it, so no
        // geofences are added.
        client.a(intent, this);

        if (geofenceRequestList.size() > 0) {
            client.a(geofenceRequestList, intent, this);
        }
    }

    public final void setLocationUpdateParams(UpdateIntervalDto intervalDto, int priority) {
        DebugLog.log();

        // An active request keeps its old values; these take effect at the next
        // requestLocationUpdates.
        this.updateInterval = intervalDto;

        this.priority = priority;

        long minUpdateInterval = intervalDto.getMinUpdateInterval();
        long maxUpdateInterval = intervalDto.getMaxUpdateInterval();
        int hashCode = this.hashCode();
        JSONObject object = new JSONObject();
        try {
            object.put("min_value", minUpdateInterval);
            object.put("max_value", maxUpdateInterval);
            object.put("priority", priority);
            object.put("hashCode", hashCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.logEvent("changeTrackingUpdatePeriod", object);

    }

    public final UpdateIntervalDto getUpdateInterval() {
        return updateInterval;
    }

    public final Boolean isConnected() {
        return client.d();
    }

}
