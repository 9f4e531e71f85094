/*
 * Holds an int state for one TileRenderer, with -1 as both the initial and the reset value.
 */
package unnamed;

public class DrawState {
    private TileRenderer renderer;
    private int state;

    public DrawState(TileRenderer renderer) {
        this.renderer = renderer;
        this.state = -1;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int newState) {
        this.state = newState;
    }

    /**
     * clone copies fields only through this method, so state is the one value a clone takes from
     * its source.
     */
    public void copyTo(DrawState other) {
        other.state = this.state;
    }

    public final TileRenderer getRenderer() {
        return this.renderer;
    }

    public void reset() {
        this.state = -1;
    }

    @Override
    protected Object clone() {
        DrawState copy = new DrawState(this.renderer);
        this.copyTo(copy);
        return copy;
    }
}
