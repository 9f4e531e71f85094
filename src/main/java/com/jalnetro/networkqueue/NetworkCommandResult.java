package com.jalnetro.networkqueue;

import java.io.Serializable;

/**
 * Outcome of one command; the status decides whether the queue keeps, retries or drops it.
 */
public class NetworkCommandResult<T> implements Serializable {
    public static final int STATUS_OK = 0;//it is all ok.
    public static final int STATUS_NOT_FATAL_ERROR = 1;//temporary problem, the command stays in the queue
    public static final int STATUS_FATAL_ERROR = 2;//unrecoverable problem, the command is dropped


    /**
     * command gave result.
     * Be careful with storing some cached instance like collection or request or property
     */
    private T extraResult;

    /**
     * Boxed, so it is null after the no-argument constructor; unboxing it in a switch then throws.
     */
    private Integer commandStatus;

    /**
     * precipitator of error
     */
    private Throwable causeException;

    public NetworkCommandResult(){}

    /**
     * Status should be one of the STATUS_ constants; any other value is ignored by the queue
     * callback.
     */
    public NetworkCommandResult(int commandStatus, T extraResult, Throwable causeException) {
        this.commandStatus = commandStatus;
        this.causeException = causeException;
        this.extraResult = extraResult;
    }

    // GETTERS SETTERS

    public Throwable getCauseException() {
        return causeException;
    }

    public void setCauseException(Throwable causeException) {
        this.causeException = causeException;
    }

    public Integer getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(Integer commandStatus) {
        this.commandStatus = commandStatus;
    }

    public T getExtraResult() {
        return extraResult;
    }

    public void setExtraResult(T extraResult) {
        this.extraResult = extraResult;
    }
}
