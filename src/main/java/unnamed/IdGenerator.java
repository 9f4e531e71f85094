/*
 * Returns 0, 1, 2 and so on, one per call, under the class lock.
 */
package unnamed;

public final class IdGenerator {
    private static int counter = 0;

    public synchronized static int nextId() {
    	return counter++;
    }
}
