package com.jalnetro.networkqueue;

import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.TransportException;

import java.io.Serializable;

/**
 * Serializable so a command can be stored and run later by the queue.
 */
public interface Executable<T> extends Serializable {
    /**
     * Method that will be executed in background.
     *
     * @return result or throw exception
     */
    T execute() throws ParseException, TransportException;

    /**
     * Allow to Track command in Queue
     *
     * @return tag name
     */
    String getTag();
}
