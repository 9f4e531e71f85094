/*
 * a_ stores the pending intent from TrackingServiceLauncher on the owner, where stop() reuses it,
 * then passes it with the owner's updateInterval to client.a; b ignores its call.
 */
package ru.lansatia.location.provider;

import ru.lansatia.location.TrackingServiceLauncher;

final class ConnectCallbacks implements com.google.android.gms.common.c {
    final LocationClient owner;

    ConnectCallbacks(LocationClient owner) {
        this.owner = owner;
    }

    @Override
    public final void a_() {
        owner.pendingIntent = TrackingServiceLauncher.getActivityChangePendingIntent(owner.context);

        owner.client.a(owner.updateInterval, owner.pendingIntent);
    }

    @Override
    public final void b() {
    }
}
