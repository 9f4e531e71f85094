/*
 * Checked exception for server-side errors; AbsParser wraps envelope JSON errors in it and keeps
 * them as the cause.
 */
package com.jalnetro.networkqueue.exception;

/**
 * Серверная ошибка
 */

public class ServerErrorException extends Exception {
    public ServerErrorException(String message) {
        super(message);
    }

    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerErrorException(Throwable cause) {
        super(cause);
    }
}
