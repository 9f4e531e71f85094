/*
 * Checked exception for authentication failures that carries an int code next to its message. The
 * code stays 0 unless it is passed to a constructor or set later.
 */
package ru.lansatia.exception;

public class AuthenticationException extends Exception {

    /**
     * Stays 0 when no code is given. The constructors without a code argument pass this same field
     * back to setCode, so its value does not change.
     */
    private int code = 0;

    /**
     * Code values callers can pass in or compare against getCode.
     */
    public static final int AUTHENTICATION_EXCEPTION_ERROR_CODE = 2;
    public static final int USER_EXISTS = 4;
    public static final int PERSON_NOT_ASSIGNED = 5;

    public AuthenticationException(String detailMessage) {
        super(detailMessage);
        setCode(this.code);
    }

    public AuthenticationException(String detailMessage, int code) {
        super(detailMessage);
        setCode(code);
    }

    public AuthenticationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        setCode(this.code);
    }

    public AuthenticationException(String detailMessage, Throwable throwable, int code) {
        super(detailMessage, throwable);
        setCode(code);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
