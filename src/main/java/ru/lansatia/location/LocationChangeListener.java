/*
 * Receives each location update; TrackingService forwards every update straight to sendLocation.
 */
package ru.lansatia.location;

import android.location.Location;

public abstract interface LocationChangeListener {
	public abstract void onLocationChanged(final Location loc);
}
