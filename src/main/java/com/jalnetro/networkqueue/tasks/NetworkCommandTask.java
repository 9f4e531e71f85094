/*
 * Runs one NetworkCommand as an async task: beforeExecuteInUi runs on the UI thread first,
 * CommandExecutor.executeCommand runs the command on the background thread, and its result goes to
 * afterExecuteInUi when a context is still attached.
 */
package com.jalnetro.networkqueue.tasks;

import android.content.Context;

import com.jalnetro.networkqueue.CommandExecutor;
import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.networkCommands.NetworkCommand;

/**
 * Задача старта синхронизации, старт обязателен в AsyncTask
 *
 */
public class NetworkCommandTask extends NetworkAsyncTask<NetworkCommandResult>{
    protected NetworkCommand command;

    @Override
    protected NetworkCommandResult doInBackground(Object[] params) {
        // The params passed to execute are not read; the command given to the constructor is what
        // runs.
        CommandExecutor.getInstance();
        return CommandExecutor.executeCommand(command);
    }

    public NetworkCommandTask(NetworkCommand command) {
        this.command = command;
    }

    @Override
    protected void beforeExecute(Context context) {
        command.beforeExecuteInUi(context);
    }

    @Override
    protected final void deliverResult(NetworkCommandResult result, Context context) {
        command.afterExecuteInUi(result, context);
    }
}
