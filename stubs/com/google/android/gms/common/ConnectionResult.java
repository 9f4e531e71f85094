/*
 * Stand-in for the Play-services connection result's status codes (ConnectionResult): the codes
 * that the other common and location stand-ins report. The result itself is a_2.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    /** No LocationManager on this device, so the location stand-ins have nothing to run on. */
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
