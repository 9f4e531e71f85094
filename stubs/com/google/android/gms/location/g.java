/*
 * Stand-in for the Play-services fused location client (obfuscated name g, as the app calls it),
 * over Android's LocationManager, so Robolectric's location shadows feed it. Fixes reach each j
 * listener on the main looper from the provider that the request's priority picks. Geofences are
 * checked against every fix (the passive provider sees them all); on entering one, the app's
 * PendingIntent is sent with the entered geofences, each encoded for internal.hd, in the extra
 * "com.google.android.location.intent.extra.geofence_list".
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.c;
import com.google.android.gms.common.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class g extends ServiceClient {
    private final Map<j, LocationListener> listeners = new HashMap<>();
    private final List<e> geofences = new ArrayList<>();
    private final Set<String> insideGeofences = new HashSet<>();
    private PendingIntent geofenceIntent;
    private final LocationListener geofenceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkGeofences(location);
        }
    };

    public g(Context context, c connectionCallbacks, d connectionFailedListener) {
        super(context, connectionCallbacks, connectionFailedListener);
    }

    /** Connects; a_() follows on the main looper. */
    public void b() {
        connect();
    }

    /** Disconnects, dropping every location request and geofence. */
    public void c() {
        disconnect();
    }

    public boolean d() {
        return connected;
    }

    public void a(LocationRequest request, final j listener) {
        a(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(location);
            }
        };
        listeners.put(listener, forward);
        locationManager.requestLocationUpdates(request.provider(), request.fastestInterval, 0, forward, Looper.getMainLooper());
    }

    public void a(j listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    /** The newest last known fix of any provider, or null. */
    public Location a() {
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void a(List<e> geofenceList, PendingIntent intent, h listener) {
        for (e geofence : geofenceList) {
            removeGeofence(geofence.f());
        }
        geofences.addAll(geofenceList);
        // One intent serves every geofence, and the newest replaces the last. Play services keeps
        // each geofence with the intent it was added with.
        geofenceIntent = intent;
        locationManager.removeUpdates(geofenceListener);
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, geofenceListener, Looper.getMainLooper());
        // Always reports 0, at once, whereas Play services can report a failure code.
        listener.a(0);
    }

    /** Removes the geofences added with this intent. */
    public void a(PendingIntent intent, i listener) {
        if (intent.equals(geofenceIntent)) {
            dropGeofences();
        }
        listener.a(0);
    }

    @Override
    final void dropRegistrations() {
        for (LocationListener forward : listeners.values()) {
            locationManager.removeUpdates(forward);
        }
        listeners.clear();
        dropGeofences();
    }

    private void dropGeofences() {
        locationManager.removeUpdates(geofenceListener);
        geofences.clear();
        insideGeofences.clear();
        geofenceIntent = null;
    }

    private void removeGeofence(String requestId) {
        Iterator<e> iterator = geofences.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().f().equals(requestId)) {
                iterator.remove();
            }
        }
        insideGeofences.remove(requestId);
    }

    private void checkGeofences(Location location) {
        ArrayList<byte[]> entered = new ArrayList<>();
        float[] distance = new float[1];
        for (e geofence : geofences) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            if (distance[0] > geofence.radius) {
                insideGeofences.remove(geofence.f());
            } else if (insideGeofences.add(geofence.f())) {
                entered.add(geofence.toBytes());
            }
        }
        if (!entered.isEmpty()) {
            try {
                geofenceIntent.send(context, 0,
                        new Intent().putExtra("com.google.android.location.intent.extra.geofence_list", entered));
            } catch (PendingIntent.CanceledException canceled) {
                dropGeofences();
            }
        }
    }
}
