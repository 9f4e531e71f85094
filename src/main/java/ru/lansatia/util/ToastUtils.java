/*
 * Shows short toasts. The three int overloads all route to show, which takes a string resource id,
 * while the String overload shows the given text itself.
 */
package ru.lansatia.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a text.
 */
public final class ToastUtils {

    public static void show(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        show(context, messageId);
    }

    public static void showToastRes(Context context, int messageId) {
        show(context, messageId);
    }

    /**
     * An int argument selects the resource-id overloads instead.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
