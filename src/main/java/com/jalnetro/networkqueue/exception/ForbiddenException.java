/*
 * Checked exception that AbsParser throws for state 403, carrying the server message.
 */
package com.jalnetro.networkqueue.exception;

/**
 * 403 forbidden
 */
public class ForbiddenException extends Exception {
    public ForbiddenException(String message) {
        super(message);
    }

    public ForbiddenException(String s, Throwable cause) {
        super(s, cause);
    }
}
