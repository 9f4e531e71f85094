package ru.lansatia.map;

import ru.lansatia.dto.LatLngSerializable;

/**
 * Running min/max box over added locations. Fields read directly by callers; with count still 0
 * all four stay 0, so an empty accumulator yields a zero-size box at 0,0.
 */
public final class BoundsAccumulator {
	
    double minLat = 0;
    double minLng = 0;
    double maxLat = 0;
    double maxLng = 0;
    int count = 0;
    
    public BoundsAccumulator() {
    }
    
	/**
	 * Augments the bounding box coordinates to include
	 * the specified Location.
	 * @param location A location to include in the bounding box coordinates.
	 */
    public final void extend(LatLngSerializable location) {
		// The first point seeds all four bounds, so the initial zeros never widen the box.
		if (count == 0) {
			minLat = location.latitude;
			minLng = location.longitude;
			maxLat = location.latitude;
			maxLng = location.longitude;
		} else {
			minLat = Math.min(location.latitude, minLat);
			minLng = Math.min(location.longitude, minLng);
			maxLat = Math.max(location.latitude, maxLat);
			maxLng = Math.max(location.longitude, maxLng);
		}
		count++;
	}
}
