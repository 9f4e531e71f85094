/*
 * Delayed task TrackingService posts after each send; running it sends a report without a
 * location.
 */
package ru.lansatia.location;

final class DelayedLocationRunnable implements Runnable {

	final TrackingService service;

	DelayedLocationRunnable(final TrackingService service) {
		this.service = service;
	}

	public final void run() {
		service.sendLocation(null, null);
	}
}
