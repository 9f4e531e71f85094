/*
 * Checked exception that AbsParser throws when the response state is 503.
 */
package com.jalnetro.networkqueue.exception;

/**
 * 503: серверная ошибка
 */
public class ThirdPartServiceUnavailableException extends Exception {
    public ThirdPartServiceUnavailableException(String message) {
        super(message);
    }

}
