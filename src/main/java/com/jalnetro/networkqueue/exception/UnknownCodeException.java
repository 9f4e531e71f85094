package com.jalnetro.networkqueue.exception;

/**
 * Server state that the parser does not know
 */
public class UnknownCodeException extends Exception {
    public UnknownCodeException(int state, String message) {
        // The message starts with the state, e.g. 500 and "boom" give "500 boom".
        super(state + " " + message);
    }
}
