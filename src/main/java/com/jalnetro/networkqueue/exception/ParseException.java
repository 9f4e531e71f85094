package com.jalnetro.networkqueue.exception;

/**
 * Ошибка разбора ответа сервера
 */
public class ParseException extends Exception {
    /**
     * Wraps whatever the parser threw; the cause is the parser's own exception.
     */
    public ParseException(String message, Throwable cause) {
        // Keeping the cause lets callers reach the parser's own exception.
        super(message, cause);
    }
}
