package unnamed;

/**
 * A callback type without members; DefaultCallback is its empty implementation.
 */
public interface Callback {
}
