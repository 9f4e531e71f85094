/*
 * Turns raw touches on a NotificationView into listener callbacks. ACTION_DOWN records the screen
 * position and fires onTouchDown, and each ACTION_MOVE reports the offset from that position
 * through onDrag. Raw screen coordinates keep the offset independent of where the view currently
 * sits.
 */
package ru.lansatia.view.notification;

import android.view.MotionEvent;
import android.view.View;

final class NotificationTouchListener implements View.OnTouchListener {

    /**
     * The view is read for its listener on every event, so a listener set or replaced later is
     * picked up.
     */
    final NotificationView notificationView;
    private float downX;
    private float downY;

    NotificationTouchListener(NotificationView notificationView) {
        this.notificationView = notificationView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();

                if (notificationView.listener != null) {
                    notificationView.listener.onTouchDown();
                }

                // Returning true claims the gesture, so the following MOVE and UP events are
                // delivered to this listener.
                return true;
            }

            case MotionEvent.ACTION_UP: {
                return true;
            }

            case MotionEvent.ACTION_MOVE:
                if (notificationView.listener != null) {
                    // Example: down at raw (100, 200), then a move to (130, 180), reports
                    // onDrag(30, -20). The int cast truncates fractions toward zero.
                    float deltaX = event.getRawX() - downX;
                    float deltaY = event.getRawY() - downY;

                    notificationView.listener.onDrag((int) deltaX, (int) deltaY);
                }

                return true;
            default:
                return false;
        }
    }

}
