/*
 * Holds a client built with ConnectCallbacks and ConnectionFailedListener, which read and write
 * its package-private fields. start calls client.a() once until stop, and stop calls
 * client.a(pendingIntent) when client.b() is true, then client.c(), and clears the flag so start
 * works again.
 */
package ru.lansatia.location.provider;

import android.app.PendingIntent;
import android.content.Context;

public class LocationClient {
    public static final String tag = LocationClient.class.getSimpleName();
    Context context;
    com.google.android.gms.location.a_2 client;
    PendingIntent pendingIntent;
    /**
     * 2 × 60 × 1000 = 120000 ms, read by ConnectCallbacks.a_; pendingIntent above stays null until
     * that callback runs.
     */
    long updateInterval = 2 * 60 * 1000L;
    private boolean started = false;

    public LocationClient(Context context) {
        this.context    = context;

        // Строим клиента и устанавливаем слушателей
        com.google.android.gms.common.c connectionCallbacks = new ConnectCallbacks(this);
        com.google.android.gms.common.d connectionFailedListener = new ConnectionFailedListener(this);
        client = new com.google.android.gms.location.a_2(this.context, connectionCallbacks, connectionFailedListener);
    }

    public final void stop() {
        // Удаляем обновление
        if (client.b()) {
            client.a(pendingIntent);
        }

        // Отключаемся от сервиса
        client.c();

        started = false;
    }

    public final void start() {
        if (!started) {
            started = true;
            client.a();
        }
    }

}
