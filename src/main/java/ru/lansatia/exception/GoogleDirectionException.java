/*
 * Checked exception that carries only a message, for failures in getting directions.
 */
package ru.lansatia.exception;

public class GoogleDirectionException extends Exception {

    public GoogleDirectionException(String detailMessage) {
        super(detailMessage);
    }
}
