/*
 * Callbacks a NotificationView sends for touch-down, drag offsets and its two buttons.
 */
package ru.lansatia.view.notification;

public interface NotificationListener {

    void onTouchDown();

    void onDrag(int deltaX, int deltaY);

    void onShowChanges();

    void onAccept();

}
