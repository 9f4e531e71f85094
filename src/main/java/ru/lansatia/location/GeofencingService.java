/*
 * Turns a geofence intent into task status updates. If the intent has a "gms_error_code" extra, it
 * only logs the call. Otherwise it reads a list of byte arrays from the geofence-list extra and
 * converts each one with hd.a. It collects the string from f() of each converted item and enqueues
 * one PutTaskStatusCommand with status 7 for each string.
 */
package ru.lansatia.location;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.internal.hd;
import com.jalnetro.networkqueue.QueueHelper;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.network.commands.tasks.PutTaskStatusCommand;
import ru.lansatia.util.DebugLog;

public class GeofencingService extends IntentService{

    public GeofencingService() {
        // TAG is a compile-time constant, so it can be passed here even though it is declared
        // below.
        super(TAG);
    }

    private static final String TAG = GeofencingService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra("gms_error_code")) {
            // The error code is read but its value is not used.
            intent.getIntExtra("gms_error_code", -1);
            DebugLog.logMethodCall();
        } else {
            // The extra is cast to a list of byte arrays without a check; the cast holds only if
            // the sender stored that type.
            ArrayList<byte[]> list =
                    (ArrayList<byte[]>)
                            intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            List<com.google.android.gms.location.e> geofences = null;
            if(list == null) {
                geofences = null;
            } else {
                // Sized to the number of byte arrays, one entry for each.
                geofences = new ArrayList<com.google.android.gms.location.e>(list.size());
                for (byte[] arr : list) {
                    geofences.add(hd.a(arr));
                }
            }
            // Keeps the order of the geofence list. A repeated string stays repeated.
            ArrayList<String> result = new ArrayList<String>();
            for(com.google.android.gms.location.e item : geofences) {
                result.add(item.f());
            }
            // Each string is used as the request id of its own PutTaskStatusCommand, so a repeated
            // id is queued more than once.
            for (final String requestId : result){
                QueueHelper.putCommandToQueue(this,
                        new PutTaskStatusCommand(this, requestId, 7)
                );
            }
        }
    }
}
