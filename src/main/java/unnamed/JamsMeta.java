/*
 * Holds the time a jams tile records when write("meta") runs.
 */
package unnamed;

public final class JamsMeta {

	public final long timestamp;

	public JamsMeta(long timestamp) {
		this.timestamp = timestamp;
	}
}
