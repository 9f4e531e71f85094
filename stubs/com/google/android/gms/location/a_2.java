/*
 * Stand-in for the Play-services activity recognition client (obfuscated name a_2, as the app calls
 * it). Android has no activity recognition, so the activity is derived from the speed of each fix
 * (measured, or else from the previous fix), at most once per requested interval, and sent through
 * the app's PendingIntent as an ActivityRecognitionResult.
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

public class a_2 extends ServiceClient {
    private LocationListener listener;
    private Location previous;

    public a_2(Context context, c connectionCallbacks, d connectionFailedListener) {
        super(context, connectionCallbacks, connectionFailedListener);
    }

    /** Connects; a_() follows on the main looper. */
    public void a() {
        connect();
    }

    public boolean b() {
        return connected;
    }

    /** Disconnects, dropping the request. */
    public void c() {
        disconnect();
    }

    public void a(long intervalMillis, final PendingIntent intent) {
        dropRegistrations();
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                report(location, intent);
            }
        };
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, intervalMillis, 0, listener, Looper.getMainLooper());
    }

    /**
     * The intent is ignored and any request is dropped, unlike the library, which removes only the
     * updates for that intent.
     */
    public void a(PendingIntent intent) {
        dropRegistrations();
    }

    @Override
    final void dropRegistrations() {
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
        previous = null;
    }

    private void report(Location location, PendingIntent intent) {
        float speed = -1;
        if (location.hasSpeed()) {
            speed = location.getSpeed();
        } else if (previous != null && location.getTime() > previous.getTime()) {
            speed = previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime());
        }
        previous = location;
        try {
            intent.send(context, 0, new ActivityRecognitionResult(DetectedActivity.fromSpeed(speed)).putInto(new Intent()));
        } catch (PendingIntent.CanceledException canceled) {
            dropRegistrations();
        }
    }
}
