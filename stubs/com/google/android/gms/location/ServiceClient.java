/*
 * Part of the Play-services location stand-ins (not a class the app calls): the connection that the
 * fused client g and the activity recognition client a_2 share. Connecting looks up Android's
 * LocationManager and reports on the main looper; disconnecting drops every registration.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.a_2;
import com.google.android.gms.common.c;
import com.google.android.gms.common.d;

abstract class ServiceClient {
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    LocationManager locationManager;
    boolean connected;
    private final Runnable connect;

    ServiceClient(Context context, final c connectionCallbacks, final d connectionFailedListener) {
        this.context = context;
        connect = new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) ServiceClient.this.context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    connectionFailedListener.a(new a_2(ConnectionResult.SERVICE_MISSING));
                } else {
                    connected = true;
                    connectionCallbacks.a_();
                }
            }
        };
    }

    final void connect() {
        handler.removeCallbacks(connect);
        if (!connected) {
            handler.post(connect);
        }
    }

    final void disconnect() {
        handler.removeCallbacks(connect);
        if (connected) {
            dropRegistrations();
            connected = false;
        }
    }

    abstract void dropRegistrations();
}
