package unnamed;

/**
 * The metadata of a service tile: whether routing and public-transport routing are on ("1").
 */
public final class MetaData {
    /**
     * Both stay false until something sets them.
     */
    public boolean routing;
    public boolean publicTransport;
}
