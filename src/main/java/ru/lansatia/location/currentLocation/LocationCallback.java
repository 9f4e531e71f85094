/*
 * A queued request gets one of these calls, unless cancelled first.
 */
package ru.lansatia.location.currentLocation;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);

    void onUnavailable();
}
