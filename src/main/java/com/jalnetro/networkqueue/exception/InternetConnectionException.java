/*
 * Checked exception for a missing internet connection; toString returns only the message, which is
 * never set here.
 */
package com.jalnetro.networkqueue.exception;

/**
 * Исключение - отсутствует интернет соединение
 */
public class InternetConnectionException extends Exception {

    public InternetConnectionException() {
        super();
    }

    @Override
    public String toString() {
        return getMessage();
    }


}
