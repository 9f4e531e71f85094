package ru.lansatia.network.commands;

import android.content.ContentResolver;
import android.content.Context;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.TransportException;
import com.jalnetro.networkqueue.networkCommands.NetworkCommand;
import com.jalnetro.networkqueue.restRequests.RestRequest;

/**
 * Command that sends one request. A transport failure is not fatal, so a queued command stays and
 * is retried; any other failure, e.g. the server's error state, is fatal. The failure itself is
 * the result's cause exception, so a parser's exception is its cause.
 */
public class SimpleNetworkCommand<T> implements NetworkCommand<T> {
    private static final String TAG = SimpleNetworkCommand.class.getSimpleName();

    /**
     * Raw type. Subclasses set it after calling super(null), so getTag allows null.
     */
    protected RestRequest restRequest;

    /**
     * Not stored with a queued command; set again from the context before each run.
     */
    protected transient ContentResolver contentResolver;

    public SimpleNetworkCommand(RestRequest<T> restRequest) {
        this.restRequest = restRequest;
    }

    @Override
    public void rightNowInUi(Context context) {
        // This hook always gets a context. beforeExecuteInUi may get null, and then it keeps the
        // resolver it already has.
        contentResolver = context.getContentResolver();
    }

    @Override
    public void beforeExecuteInUi(Context context) {
        if (context != null) {
            contentResolver = context.getContentResolver();
        }
    }

    @Override
    public void beforeExecuteInBg() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T execute() throws ParseException, TransportException {
        return (T) restRequest.execute();
    }

    @Override
    public NetworkCommandResult<T> afterExecuteInBg(T result) {
        return new NetworkCommandResult<>(NetworkCommandResult.STATUS_OK, result, null);
    }

    @Override
    public NetworkCommandResult<T> onExecuteFailedInBg(Exception exception) {
        // Only a TransportException is retryable. A ParseException and anything else end the
        // command.
        int status = exception instanceof TransportException
                ? NetworkCommandResult.STATUS_NOT_FATAL_ERROR : NetworkCommandResult.STATUS_FATAL_ERROR;
        // On failure the data is null, and the exception travels as the result's cause.
        return new NetworkCommandResult<>(status, null, exception);
    }

    @Override
    public void afterExecuteInUi(NetworkCommandResult commandResult, Context context) {
    }

    @Override
    public String getTag() {
        return restRequest != null ? restRequest.getTag() : TAG;
    }
}
