/*
 * Reacts to failures reported to LocationClient's client: when result.a() is true it calls
 * result.a with the owner's context, and otherwise does nothing.
 */
package ru.lansatia.location.provider;

import android.app.Activity;
import android.content.IntentSender;

final class ConnectionFailedListener implements com.google.android.gms.common.d {
    final LocationClient owner;

    ConnectionFailedListener(LocationClient owner) {
        this.owner = owner;
    }

    @Override
    public final void a(com.google.android.gms.common.a_2 result) {
        // Если ошибку можно исправить, пытаемся ее исправить
        if (result.a()) {

            // Попытка запустить активити для исправления ошибки.
            try {
                // The cast needs LocationClient to be built with an Activity context; any other
                // context throws an uncaught ClassCastException here.
                result.a((Activity) owner.context);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

        }
    }
}
