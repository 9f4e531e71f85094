package unnamed;

/**
 * A label along a traffic track. The parsed tracks carry none.
 */
public final class JamLabel {
}
