package unnamed;

/**
 * A map position in map units with its zoom.
 */
public final class TilePosition {
    /**
     * These are map units at any zoom. The zoom does not scale them.
     */
    public final int x;
    public final int y;
    public final int zoom;

    public TilePosition(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }
}
