/*
 * Extends GestureHandler with pinch zooming and two-finger taps. handleTouch records the peak
 * pointer count of the gesture and, while exactly two fingers are down, the latest position of
 * each. These drive onScaleBegin, onScale and onScaleEnd, while one-finger moves still scroll. The
 * GestureDetector sees each event first, and maxPointers is reset to 1 only after it, so
 * onSingleTapUp and onFling still see the count for the gesture that is ending.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public final class ScaleGestureHandler extends GestureHandler {
	protected boolean scaling = false;
	protected long scaleStartTime;
	protected boolean tapCandidate = false;
	/**
	 * Starts at 0, so the first event raises it to the current pointer count.
	 */
	protected int maxPointers;
	protected int pointerCount;
	protected float initialSpan;
	protected float x1;
	protected float y1;
	protected float x2;
	protected float y2;

	public ScaleGestureHandler(Context context, GestureCallbacks listener) {
		super(context, listener);
	}

	@Override
	public final void handleTouch(MotionEvent event) {
		this.pointerCount = event.getPointerCount();
					
		if (this.pointerCount > this.maxPointers) {
			this.maxPointers = this.pointerCount;
		}
		
		if (this.maxPointers >= 2) {
			if (this.pointerCount == 2) {
				x1 = event.getX(0);
				y1 = event.getY(0);
				x2 = event.getX(1);
				y2 = event.getY(1);
			}
		}

		if (this.listener != null) {
			if (!this.gestureDetector.onTouchEvent(event)) {
				// Masking strips the pointer index bits that POINTER_DOWN and POINTER_UP carry.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					lastX = lastY = 0;

					scrolling = true;
					scaling = false;
					tracking = true;
					break;
				case MotionEvent.ACTION_UP:
					this.listener.onUp(event.getX(), event.getY());
					this.scrolling = false;
					this.maxPointers = 1;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (this.pointerCount == 2) {
						float deltaX = this.x1 - this.x2;
						float deltaY = this.y1 - this.y2;
						// Example: fingers at (100, 100) and (400, 500) give a span of 500 and a
						// focus of (250, 300), and a later span of 750 reports scale 1.5. A zero
						// span becomes 1 so the division in MOVE stays finite.
						this.initialSpan = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
						if (this.initialSpan == 0) {
							this.initialSpan = 1;
						}
						float focusX = (this.x1 + this.x2) / 2.0f;
						float focusY = (this.y1 + this.y2) / 2.0f;
						this.listener.onScaleBegin(focusX, focusY);
						this.scaling = true;
						this.scrolling = false;
						this.tracking = false;
						this.scaleStartTime = System.currentTimeMillis();
						this.tapCandidate = true;
					}
					break;
					
				case MotionEvent.ACTION_POINTER_UP:
					// The count still includes the finger being lifted, so 2 means one finger
					// remains. Resetting lastX and lastY makes that finger's next move re-anchor
					// instead of jumping.
					if (pointerCount == 2) {
						this.scaling = false;
						this.scrolling = true;
						this.lastX = this.lastY = 0;
						this.listener.onScaleEnd();
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (this.scaling) {
						float deltaX = this.x1 - this.x2;
						float deltaY = this.y1 - this.y2;
						float span = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
						float focusX = (this.x1 + this.x2) / 2.0f;
						float focusY = (this.y1 + this.y2) / 2.0f;
						float scale = span / this.initialSpan;
						this.listener.onScale(focusX, focusY, scale);
						scrolled = false;
						// a two-finger tap only counts if the pinch stays short
						if (System.currentTimeMillis() - this.scaleStartTime > 250L) {
							this.tapCandidate = false;
						}
					} else if (this.scrolling) {
						if (this.lastX == this.lastY && this.lastY == 0.0f) {
							this.lastX = event.getX();
							this.lastY = event.getY();
						} else {
							float x = event.getX();
							float y = event.getY();

							final float dx = x - lastX;
							final float dy = y - lastY;

							listener.onScroll(-dx, -dy, lastX, lastY);

							lastX = x;
							lastY = y;

							scrolled = true;
						}
					}
					break;
				}
			}
			// Runs even when the detector consumed the UP, such as after a tap or a fling.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				this.maxPointers = 1;
				break;
			}
		}
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only a gesture that has scrolled may fling; a scale move clears scrolled.
		if (this.scrolled) {
			return super.onFling(e1, e2, velocityX, velocityY);
		} else {
			return true;
		}
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		if (this.listener != null) {
			// A pointerCount of 1 marks the last finger's UP, and the tap point is the midpoint of
			// the last two-finger snapshot. A gesture that reached three fingers fires neither
			// tap.
			if (this.maxPointers == 2 && this.pointerCount == 1 && this.tapCandidate) {
				this.maxPointers = 1;
				float tap2x = (this.x1 + this.x2) / 2.0f;
				float tap2y = (this.y1 + this.y2) / 2.0f;
				this.listener.onTwoFingersSingleTap(tap2x, tap2y);
			} else if (this.maxPointers == 1) {
				float x = e.getX();
				float y = e.getY();
				this.listener.onSingleTapUp(x, y);
			}
		}
		return true;
	}
}
