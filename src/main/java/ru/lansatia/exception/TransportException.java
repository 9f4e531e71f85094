/*
 * Checked exception for transport failures whose string form is only its message.
 */
package ru.lansatia.exception;

public class TransportException extends Exception {

    public TransportException(String detailMessage) {
        super(detailMessage);
    }

    public TransportException(String message, Throwable ex){
        // The cause is attached through initCause after the message-only super call.
        super(message);
        initCause(ex);
    }

    @Override
    public String toString() {
        return this.getMessage();
    }
}
