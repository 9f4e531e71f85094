/*
 * Extends DrawState with one int, value. reset sets it to -1, copyTo carries it over, and clone
 * copies it into a new instance with the same renderer.
 */
package unnamed;

public final class ClonableValue extends DrawState {
	public int value;

	public ClonableValue(TileRenderer renderer) {
		super(renderer);
	}

	@Override
	public final void copyTo(DrawState target) {
		super.copyTo(target);
		((ClonableValue)target).value = value;
	}

	@Override
	public final void reset() {
		super.reset();
		value = -1;
	}

	@Override
	protected final Object clone() {
		ClonableValue instance = new ClonableValue(this.getRenderer());
		this.copyTo(instance);
		return instance;
	}
}
