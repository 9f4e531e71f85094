/*
 * Immutable pair of minimum and maximum location update intervals, compared by value so
 * TrackingService can skip re-subscribing when they are unchanged.
 */
package ru.lansatia.location;

import java.io.Serializable;

public class UpdateIntervalDto implements Serializable {
	private final long maxUpdateInterval;
	private final long minUpdateInterval;

	/**
	 * Arguments are (min, max); for example, (300000, 420000) gives min 5 minutes and max 7.
	 */
	public UpdateIntervalDto(final long minUpdateInterval, final long maxUpdateInterval) {
		this.maxUpdateInterval = maxUpdateInterval;
		this.minUpdateInterval = minUpdateInterval;
	}

	public long getMaxUpdateInterval() {
		return maxUpdateInterval;
	}

	public long getMinUpdateInterval() {
		return minUpdateInterval;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof UpdateIntervalDto)) return false;

		final UpdateIntervalDto that = (UpdateIntervalDto) o;

		return !(maxUpdateInterval != that.maxUpdateInterval ||
				minUpdateInterval != that.minUpdateInterval);
	}

	@Override
	public int hashCode() {
		// Folds each long into an int the same way Long.hashCode does, so equal pairs give equal
		// hashes.
		int result = (int) (maxUpdateInterval ^ (maxUpdateInterval >>> 32));
		result = 31 * result + (int) (minUpdateInterval ^ (minUpdateInterval >>> 32));
		return result;
	}
}
