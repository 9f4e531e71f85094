package com.jalnetro.networkqueue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetro.networkqueue.QueueHelper;

/**
 * Target of the periodic wake-up alarm: wakes the queue service.
 */
public class AutoStartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only wakes the service; a receiver must return quickly, so no queue work runs here.
        QueueHelper.wakeUpService(context);
    }
}
