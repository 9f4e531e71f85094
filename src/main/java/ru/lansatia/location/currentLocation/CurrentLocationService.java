/*
 * Answers one-shot current-location requests through a short-lived service. requestLocation queues
 * a CallbackEntry in the static list and starts the service, and onCreate starts a LocationUpdater
 * and posts a timeout. The first fix within minAccuracy goes to every queued callback, or at
 * timeout the latest fix or the tracker's last known location does. With no location, or on
 * connection failure, each callback gets onUnavailable instead. Every outcome clears the list and
 * calls stopSelf, and all access to the list synchronizes on it.
 */
package ru.lansatia.location.currentLocation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.lansatia.location.ConnectionCallbacks;
import ru.lansatia.location.LocationChangeListener;
import ru.lansatia.location.UpdateIntervalDto;
import ru.lansatia.location.provider.LocationUpdater;
import ru.lansatia.util.DebugLog;

public class CurrentLocationService extends Service {
    static final String tag = CurrentLocationService.class.getSimpleName();

    // Список всех запросов.
    static final List<CallbackEntry> callbacks = new ArrayList<>();

    // таймаут ожидания.
    private static long timeoutMillis;

    // Требуемая точность
    static float minAccuracy;

    /**
     * Created in onCreate and stopped in onDestroy, so it exists only while the service runs.
     */
    LocationUpdater locationTracker;

    /**
     * Built without a Looper argument in onCreate, so the timeout runs on the main thread, like
     * onCreate itself.
     */
    private Handler handler;

    private Runnable timeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                DebugLog.log();
                // A fix that failed the accuracy check is still preferred; getLastLocation gives
                // null when the tracker's client.d() is false.
                if (lastLocation == null) {
                    lastLocation = locationTracker.getLastLocation();
                }
                if (lastLocation != null) {
                    DebugLog.log();
                    synchronized (callbacks) {
                        for (CallbackEntry entry : callbacks) {
                            LocationCallback callback = entry.getCallback();
                            DebugLog.log();
                            if (callback != null) {
                                callback.onLocation(lastLocation);
                            }
                        }
                        // Clearing inside the lock means each queued callback is answered once;
                        // stopSelf then leads to onDestroy.
                        callbacks.clear();
                        stopSelf();
                    }
                } else {
                    DebugLog.log();
                    synchronized (callbacks) {
                        for (CallbackEntry entry : callbacks) {
                            LocationCallback callback = entry.getCallback();
                            if (callback != null) {
                                callback.onUnavailable();
                            }
                        }
                        callbacks.clear();
                        stopSelf();
                    }
                }
            }
        };

    /**
     * Kept as a field because LocationUpdater holds it only through a WeakReference.
     */
    private ConnectionCallbacks connectionListener = new ConnectionCallbacks() {
        @Override
        public final void onConnected() {
            // Zero min and max intervals and priority 100 replace the tracker's defaults (1000,
            // 5000, 105) before the request that reads them.
            locationTracker.setLocationUpdateParams(new UpdateIntervalDto(0L, 0L), 100);
            locationTracker.requestLocationUpdates(locationReceiver);
        }

        @Override
        public final void onConnectionFailed(com.google.android.gms.common.a_2 result) {
            DebugLog.log();
            synchronized (callbacks) {
                for (CallbackEntry entry : callbacks) {
                    LocationCallback callback = entry.getCallback();
                    if (callback != null) {
                        callback.onUnavailable();
                    }
                }
                callbacks.clear();
                stopSelf();
            }
        }
    };

    /**
     * A strong field for the same reason; if it were collected, the tracker would remove updates
     * instead of delivering fixes.
     */
    LocationChangeListener locationReceiver = new LocationChangeListener() {
        @Override
        public final void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }

            // Если не достаточная точность - ждём дальше.
            lastLocation = location;
            // Written negated so a NaN accuracy also waits. Example: with minAccuracy 50, accuracy
            // 30 is delivered, while 80 waits but stays in lastLocation for the timeout.
            if (!(lastLocation.getAccuracy() <= minAccuracy)) {
                return;
            }
            DebugLog.log();
            synchronized (callbacks) {
                for (CallbackEntry entry : callbacks) {  
                    LocationCallback callback = entry.getCallback();
                    DebugLog.log();
                    if (callback != null) {
                        callback.onLocation(lastLocation);
                    }
                }
                callbacks.clear();  
                stopSelf();
            }
        }
    };

    Location lastLocation;

    // Методы API
    public static void requestLocation(Context context, Object owner, LocationCallback callback) {
        // Both limits are reset on every call, before startService, so onCreate reads them. If the
        // service already runs, startService only reaches onStartCommand and the new entry shares
        // the running timeout.
        synchronized (callbacks) {
            DebugLog.log();
            minAccuracy   = 50;
            timeoutMillis = 5000;
            callbacks.add(new CallbackEntry(owner, callback));
            context.startService(new Intent(context, CurrentLocationService.class));
        }
    }

    /**
     * Matches by hash code, so owners with equal hash codes are removed together and a null owner
     * removes entries queued with null. The service keeps running for what remains.
     */
    public static void cancelRequests(Object owner) {
        synchronized (callbacks) {
            DebugLog.log();
            Iterator<CallbackEntry> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                CallbackEntry entry = iterator.next();
                Integer hash = owner == null ? null : owner.hashCode();
                if ( (entry.ownerHash == null && hash == null)
                  || (entry.ownerHash != null && entry.ownerHash.equals(hash))) {
                    iterator.remove();
                }
            }
        }
    }

    // Сервис, время жизни определяется параметром таймаута.
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.log();
        locationTracker = new LocationUpdater(this, connectionListener);
        locationTracker.start();
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DebugLog.log();
        // Removing the pending timeout keeps it from running on a destroyed service.
        handler.removeCallbacks(timeoutRunnable);
        locationTracker.stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed.
        return Service.START_NOT_STICKY;
    }

}
