/*
 * Callback pair, passed to LocationUpdater by TrackingService, for connection success or failure.
 */
package ru.lansatia.location;

public abstract interface ConnectionCallbacks {
    public void onConnected();

    public void onConnectionFailed(com.google.android.gms.common.a_2 connResult);
}
