/*
 * Static logging hooks with no arguments, called by the provider and serialization code; as shown,
 * every method body is empty.
 */
package com.jalnetro.networkqueue.util;

import java.text.SimpleDateFormat;

/**
 *
 * Да, это логи
 *
 */
public final class NetworkLog {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    public static void logError() {
    }

    public static void logDebug() {
    }

    public static void logTrace() {
    }
}
