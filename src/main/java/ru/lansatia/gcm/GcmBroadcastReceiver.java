package ru.lansatia.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the pushes that the system broadcasts and hands each, with its "action" extra, to
 * GCMIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards the received intent itself, so the service gets every extra, including
        // "action"; only the target component changes.
        context.startService(intent.setComponent(new ComponentName(context, GCMIntentService.class)));
    }
}
