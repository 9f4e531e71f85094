/*
 * Stand-in for the Play-services LocationRequest: interval, fastest interval and priority. The
 * priority picks the LocationManager provider: 100 GPS, 105 passive, others network.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
    long interval;
    long fastestInterval;
    private int priority = 102;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(long intervalMillis) {
        interval = intervalMillis;
        return this;
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** The fastest interval: fixes never come more often than this. */
    public LocationRequest b(long intervalMillis) {
        fastestInterval = intervalMillis;
        return this;
    }

    String provider() {
        switch (priority) {
            case 100:
                return LocationManager.GPS_PROVIDER;
            case 105:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }
}
