/*
 * Checked exception for rejected authorization data; AbsParser throws it for state 400 with the
 * server's message.
 */
package com.jalnetro.networkqueue.exception;

/**
 * Сообщение о неверных данных авторизации
 */
public class AuthenticationException extends Exception {
    public static final String AUTHENTICATION_FAILED = "authentication failed";
    public static final String USER_ALREADY_BOUND_MESSAGE = "user exists";

    public AuthenticationException(String message) {
        super(message);
    }
}
