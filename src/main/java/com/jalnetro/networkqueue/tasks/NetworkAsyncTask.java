package com.jalnetro.networkqueue.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Абстрактный класс, расширение {@link AsyncTask}
 * Имеет специфичные методы:
 * 1. {@link #deliverResult(Object, Context)} если когет задан в {@link #attach(Context, ResultHolder)} коллбека - доставляет результат до активити
 * 2. {@link #attach(Context, ResultHolder)} и {@link #detach()} закрепляет коллбек на {@link Activity} или {@link Fragment}, если на контексте
 * появились {@link ResultHolder} - задача доставит результат
 * Serializable используем тут для связи типа.
 *
 */
public abstract class NetworkAsyncTask<T extends Serializable> extends AsyncTask<Object, Void, T> {
    /**
     * The weak reference keeps a running task from holding an Activity or other context alive
     * after it is gone.
     */
    private WeakReference<Context> contextRef;
    private ResultHolder<T> resultHolder;

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread. This needs attach to have been called first, and the context may
        // be null if it was collected.
        beforeExecute(contextRef.get());
    }

    /**
     * Вызывается до AsyncTask
     */
    protected void beforeExecute(Context context) {

    }

    @Override
    protected void onPostExecute(T t) {
        super.onPostExecute(t);
        // contextRef is null when the task was never attached.
        final Context context = contextRef != null ? contextRef.get() : null;
        // The result is delivered to the context first, then published to the holder, and
        // publishing releases the holder from the manager.
        if (context != null) {
            deliverResult(t, context);
        }
        if (resultHolder != null) {
            resultHolder.publish(t);
        }
    }

    /**
     * вызывается после AsyncTask, доставляет результат компоненту
     *
     * @param t       результат работы
     * @param context контекст
     */
    protected void deliverResult(T t, Context context) {

    }

    /**
     * Прикрепляет таск к коллбеку {@link ResultHolder}, если на контексте
     * делают {@link ResultHolder#publish(Object)} - таск отложенно доставит данные
     *
     * @param context       контекст
     * @param resultHolder коллбек для результата, может быть null
     */
    public final void attach(Context context, ResultHolder<T> resultHolder) {
        // Replaces any earlier context and holder; AsyncTaskManager calls this again on every
        // context change.
        contextRef = new WeakReference<>(context);
        this.resultHolder = resultHolder;
    }

    /**
     * отключает таск от {@link ResultHolder}, таких образом результат не будет опубликован даже
     * если ему это требуется
     */
    public final void detach() {
        // After detach, onPostExecute neither delivers nor publishes. This needs attach to have
        // been called earlier.
        resultHolder = null;
        contextRef.clear();
    }
}
