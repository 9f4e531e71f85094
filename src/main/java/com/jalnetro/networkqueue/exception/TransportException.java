/*
 * Checked exception for failed communication with the server, built from a message, a cause, or
 * both.
 */
package com.jalnetro.networkqueue.exception;

/**
 * Ошибка общения с сервером
 */
public class TransportException extends Exception {
    public TransportException(String message) {
        super(message);
    }

    public TransportException(String s, Throwable cause) {
        super(s, cause);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }
}
