package com.jalnetro.networkqueue.exception;

/**
 * 404 not found
 */
public class NotFoundException extends Exception {
    /**
     * Thrown by AbsParser for server state 404.
     */
    public NotFoundException(String message) {
        // The message is the only payload; no cause is attached.
        super(message);
    }
}
