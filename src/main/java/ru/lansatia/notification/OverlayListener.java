/*
 * Adds dragging to the overlay listeners. A touch-down stores the window's current position, and
 * each drag sets the position to that stored point plus the offset since the touch, then relays
 * the new layout to the window manager.
 */
package ru.lansatia.notification;

import ru.lansatia.view.notification.NotificationListener;

/**
 * Base implementation of {@link NotificationListener} that lets the overlay of the service be dragged
 */
abstract class OverlayListener implements NotificationListener {

    final NotificationOverlayService service;

    private int savedX;
    private int savedY;

    OverlayListener(NotificationOverlayService service) {
        this.service = service;
    }

    /**
     * Needs service.layoutParams to be set, which happens only once a view has been added.
     */
    @Override
    public final void onTouchDown() {
        savedX = service.layoutParams.x;
        savedY = service.layoutParams.y;
    }

    @Override
    public final void onDrag(int deltaX, int deltaY) {
        // Deltas are measured from the touch-down, not from the last move; for example, a saved x
        // of 100 and a delta of -30 give 70.
        service.layoutParams.x = savedX + deltaX;
        service.layoutParams.y = savedY + deltaY;
        service.getWindowManager().updateViewLayout(service.overlayView, service.layoutParams);
    }

}
