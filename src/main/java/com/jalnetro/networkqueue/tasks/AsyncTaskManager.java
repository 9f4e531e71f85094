package com.jalnetro.networkqueue.tasks;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * класс, корорный умеет запускать таски и удобно обрабатывает их жизненный цикл
 *
 */
public final class AsyncTaskManager {
    /**
     * список "зависших" тасков, все таски, которые не опубликовали результат,
     * при смене контекста должны "зависнуть"
     */
    Map<ResultHolder, NetworkAsyncTask> pending = new HashMap<>();

    private Context context;


    /**
     * Drops a holder from pending once it has published, so the manager stops holding that task.
     */
    private ReleaseCallback releaseListener = new ReleaseCallback() {
        @Override
        public final void onHolderDone(ResultHolder holder) {
            pending.remove(holder);
        }
    };

    /**
     * выполняет таск, при необходимости использует холдер
     *
     * @param task
     * @param resultHolder может быть null
     * @param params       произвольное количество параметоров для таска
     */
    public final void execute(NetworkAsyncTask task, ResultHolder resultHolder, Object... params) {
        // A null holder is replaced with a fresh one, so every task gets a pending entry that is
        // removed on publish.
        if (resultHolder == null) {
            resultHolder = new ResultHolder();
        }

        // Entries are keyed by holder, so reusing a holder replaces the task stored for it.
        pending.put(resultHolder, task);
        resultHolder.setCallback(releaseListener);


        // прикрепляем к контексту с обработкой результата
        task.attach(context, resultHolder);

        // The current context may be null while detached. The task then skips deliverResult, but
        // still publishes to its holder.
        task.execute(params);
    }

    /**
     * вешает на контекст все таски, которые имеют результат
     *
     * @param context физически может быть любым контекстом, но неплохо бы здесь использовать
     *                только {@link Activity} и {@link Fragment}
     */
    public final void attachContext(Context context) {
        // Reattach every pending task before storing the context, so tasks finishing afterwards
        // deliver to it.
        for(Map.Entry<ResultHolder, NetworkAsyncTask> entry : pending.entrySet()) {
            entry.getValue().attach(context, entry.getKey());
        }
        this.context = context;
    }

    /**
     * открепляет все таски от текущего контекста
     */
    public final void detachContext() {
        // A detached task that finishes neither delivers nor publishes, so its entry stays in
        // pending.
        for(Map.Entry<ResultHolder, NetworkAsyncTask> entry : pending.entrySet()) {
            entry.getValue().detach();
        }

        // удаляем контекст
        context = null;
    }
}
