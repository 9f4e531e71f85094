/*
 * Receives gesture events in view coordinates from GestureHandler and ScaleGestureHandler.
 */
package unnamed;

public interface GestureCallbacks {
	public abstract void onTwoFingersSingleTap(float x, float y);

	public abstract void onSingleTapUp(float x, float y);

	/**
	 * dx and dy are the negated finger movement since lastX, lastY, which is the previous point.
	 */
	public abstract void onScroll(float dx, float dy, float lastX, float lastY);

	public abstract void onLongPress(float x, float y);

	/**
	 * Receives the fling velocities, not a position.
	 */
	public abstract void onFling(float x, float y);

	public abstract void onDoubleTap(float x, float y);

	public abstract void onDown(float x, float y);

	public abstract void onScaleBegin(float x, float y);

	public abstract void onScale(float x, float y, float zoom);
	
	public abstract void onScaleEnd();

    public abstract void onUp(float x, float y);
}
