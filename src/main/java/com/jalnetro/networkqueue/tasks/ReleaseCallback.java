package com.jalnetro.networkqueue.tasks;

/**
 * коллбек, предназначенный для сообщения {@link AsyncTaskManager} о том,
 * что {@link ResultHolder} опубликовал результат и будет уничтожен
 *
 */
public interface ReleaseCallback {
    /**
     * Receives the holder itself, which AsyncTaskManager uses as its pending-map key.
     */
    void onHolderDone(ResultHolder holder);
}
