/*
 * Immutable pair of integer column and row coordinates.
 */
package unnamed;

public final class IntPoint {
    public final int col;
    public final int row;

    public IntPoint(int col, int row) {
        this.col = col;
        this.row = row;
    }
}
