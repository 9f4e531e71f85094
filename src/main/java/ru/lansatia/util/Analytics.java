package ru.lansatia.util;

import org.json.JSONObject;

/**
 * App events. They are recorded in the app log with their parameters.
 */
public final class Analytics {

    public static void logEvent(String name, JSONObject params) {
        // The name is trimmed; null params are logged as "null".
        DebugLog.record("event", name.trim() + " " + params);
    }
}
