/*
 * Turns raw MotionEvents into GestureCallbacks calls. handleTouch feeds each event to an Android
 * GestureDetector, whose callbacks here report taps, double taps, long presses and flings. Only
 * events the detector does not report as handled reach handleTouch's own switch, which tracks
 * one-finger scrolling. The tracking, scrolling, lastX and lastY fields are shared by both paths
 * and with subclasses.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import ru.yandex.yandexmapkit.utils.Utils;

public class GestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	protected boolean tracking = false;
	protected boolean scrolling = false;
	protected boolean scrolled = false;
	protected float lastX = 0;
	protected float lastY = 0;
	protected GestureCallbacks listener;
	protected GestureDetector gestureDetector;
	/**
	 * tapCancelled suppresses long press while a double tap is under way; doubleTapArmed says the
	 * second tap has stayed still enough to count.
	 */
	boolean tapCancelled;
	boolean doubleTapArmed;
	int downX;
	int downY;

	public GestureHandler(Context context, GestureCallbacks pListener) {
		
		this.tapCancelled = false;
		this.doubleTapArmed = false;
		this.lastX = 0;
		this.lastY = 0;
		this.tracking = false;
		this.scrolling = false;
		this.scrolled = false;
		
		this.gestureDetector = new GestureDetector(context, this);
		this.listener = pListener;
	}

	public void handleTouch(MotionEvent event) {
		if (listener != null) {
			if (!gestureDetector.onTouchEvent(event)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Zero in both coordinates means there is no previous point, so the first MOVE
					// only records a start.
					lastX = lastY = 0;

					scrolling = true;
					tracking = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (scrolling) {
						if (lastX == lastY && lastY == 0.0f) {
							lastX = event.getX();
							lastY = event.getY();

						} else {
							float x = event.getX();
							float y = event.getY();

							final float dx = x - lastX;
							final float dy = y - lastY;

							// Example: a previous point of (100, 50) and a current point of (110,
							// 45) give onScroll(-10, 5, 100, 50).
							listener.onScroll(-dx, -dy, lastX, lastY);

							lastX = x;
							lastY = y;

							scrolled = true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					listener.onUp(event.getX(), event.getY());
					scrolling = false;
					break;
				}
			}
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	/**
	 * Handles the events of the second tap. Example: a second down at (200, 300) arms the double
	 * tap. A move to (208, 300) leaves the 10-pixel box that starts at (195, 295) and disarms it,
	 * so the UP sends nothing.
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			doubleTapArmed = true;
			tapCancelled = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			int cX = (int) event.getX();
			int cY = (int) event.getY();
			int offset = 5;
			// moving out of the small box around the second tap cancels the double tap
			if (!Utils.rectContains(downX - offset, downY - offset, 2 * offset, 2 * offset, cX, cY)) {
				doubleTapArmed = false;
				tapCancelled = true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (doubleTapArmed) {
				listener.onDoubleTap(event.getX(), event.getY());
			}
			doubleTapArmed = false;
			tapCancelled = false;
			return true;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		listener.onDown(e.getX(), e.getY());

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (listener != null) {
			this.listener.onFling(velocityX, velocityY);
			this.listener.onUp(e2.getX(), e2.getY());
		}
		// Returning true marks the UP as handled, so handleTouch's own ACTION_UP branch is skipped
		// and onUp is sent here instead.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (listener != null) {
			if (!tapCancelled) {
				if (tracking) {
					float x = e.getX();
					float y = e.getY();
					listener.onLongPress(x, y);

					// Later scroll deltas are measured from the long-press point.
					lastX = x;
					lastY = y;
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Returning false leaves move events to handleTouch's own scroll tracking.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (listener != null) {
			float x = e.getX();
			float y = e.getY();
			listener.onSingleTapUp(x, y);
		}
		return true;
	}
}
