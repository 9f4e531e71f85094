/*
 * Runs a network command whose rightNowInUi hook fires on the UI thread first, followed by the
 * inherited beforeExecuteInUi hook, before the background work starts.
 */
package com.jalnetro.networkqueue.tasks;

import android.content.Context;

import com.jalnetro.networkqueue.networkCommands.NetworkCommand;

/**
 *
 * моментальная синхронизация
 *
 */
public final class ImmediateNetworkTask extends NetworkCommandTask {

    public ImmediateNetworkTask(NetworkCommand command) {
        super(command);
    }

    /**
     * события в UI-потоке до AsyncTask
     * @param context контекст
     */
    @Override
    protected final void beforeExecute(Context context) {
        command.rightNowInUi(context);
        super.beforeExecute(context);
    }
}
