/*
 * Unchecked exception for a request that could not be built. Callers need no throws clause, and it
 * takes a message, a cause, or both.
 */
package com.jalnetro.networkqueue.exception;

/**
 * Исключение, когда мы не смогли сформировать запрос
 */
public class CreatingRequestException extends RuntimeException {
    public CreatingRequestException(String s) {
        super(s);
    }

    public CreatingRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public CreatingRequestException(Throwable cause) {
        super(cause);
    }
}
