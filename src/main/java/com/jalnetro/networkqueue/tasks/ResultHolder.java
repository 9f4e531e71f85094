package com.jalnetro.networkqueue.tasks;

/**
 * Колбэк для результата работы таска
 *
 */
public class ResultHolder<T> {
    /**
     * Only one callback is kept; AsyncTaskManager sets it on execute.
     */
    private ReleaseCallback callback;

    /**
     * внутренний метод для установки релиз коллбека
     */
    public final void setCallback(ReleaseCallback callback) {
        this.callback = callback;
    }

    /**
     * При переопределении или использовании необходимо:
     * 1) вызвать super()
     * 2) использовать прикрепленные к коллбеку значения {@link T}
     * <p/>
     * Публикаует данные, значения передаются как списк параметров.
     * Посылает коллбек о завершении использования,
     * таким образом таск перестает хранить ссылку на объект
     */
    public void publish(T params) {
        // Overrides must call super, or the holder never leaves the manager's pending map. With no
        // callback set, this does nothing.
        if (callback != null) {
            callback.onHolderDone(this);
        }
    }
}
