/*
 * Pairs a queued LocationCallback with its owner's hash code, or null for a null owner, for
 * cancelRequests to compare.
 */
package ru.lansatia.location.currentLocation;

final class CallbackEntry {
    private LocationCallback callback;
    Integer ownerHash;

    public CallbackEntry(Object owner, LocationCallback callback) {
        this.ownerHash = owner == null ? null : owner.hashCode();
        this.callback = callback;
    }

    public final LocationCallback getCallback() {
        return callback;
    }
}
