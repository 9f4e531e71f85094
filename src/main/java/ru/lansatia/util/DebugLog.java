package ru.lansatia.util;

import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.lansatia.dto.LoggerDto;

/**
 * App log. The calls carry no message, so each entry records its kind and the calling method;
 * the last entries are kept in memory for the logs screen.
 */
public final class DebugLog {
    private static final String TAG = "Lansatia";
    /**
     * Past 500 entries the oldest is dropped, so the list holds at most 500.
     */
    private static final int MAX_RECORDS = 500;
    private static final ArrayList<LoggerDto> records = new ArrayList<>();

    public static void trace() { record("trace", null); }

    public static void d() { record("debug", null); }

    public static void debug() { record("debug", null); }

    public static void log() { record("log", null); }

    public static void logCall() { record("call", null); }

    public static void logMethodCall() { record("call", null); }

    public static void error() { record("error", null); }

    public static void logError() { record("error", null); }

    public static void logIntent(Intent intent) { record("intent", String.valueOf(intent)); }

    public static void logUnhandledAction() { record("error", "unhandled action"); }

    public static void logPlayServicesMissing() { record("error", "Play services missing"); }

    /**
     * A copy of the kept entries, oldest first.
     */
    public static synchronized ArrayList<LoggerDto> getRecords() {
        return new ArrayList<>(records);
    }

    /**
     * Synchronized together with getRecords because both use the shared list. Every public entry
     * must call this directly, or [2] names the wrong frame.
     */
    static synchronized void record(String type, String message) {
        // [0] is this method, [1] the public entry, [2] the caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // The package is cut off, e.g. ru.lansatia.util.Dialogs becomes Dialogs.showError:12. A
        // stack of two frames or fewer gives an empty caller.
        String caller = stack.length > 2 ? stack[2].getClassName().replaceFirst(".*\\.", "")
                + "." + stack[2].getMethodName() + ":" + stack[2].getLineNumber() : "";
        String value = message == null ? caller : caller + " " + message;
        // Only the time of day is kept, to the millisecond.
        String date = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        records.add(new LoggerDto(type, date, value));
        if (records.size() > MAX_RECORDS) {
            // Removing index 0 drops the oldest entry.
            records.remove(0);
        }
        Log.d(TAG, type + " " + value);
    }
}
