/*
 * Holds the index value TileHeader reads from each 8-byte entry.
 */
package unnamed;

public final class TileIndexEntry {
    public int index;
}
