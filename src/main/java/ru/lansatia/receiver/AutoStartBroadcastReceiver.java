/*
 * Starts location tracking through TrackingServiceLauncher for every broadcast this receiver gets,
 * whatever the intent says.
 */
package ru.lansatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.lansatia.location.TrackingServiceLauncher;

public class AutoStartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TrackingServiceLauncher.start(context);
    }
}
