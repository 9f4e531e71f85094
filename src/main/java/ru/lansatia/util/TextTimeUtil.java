/*
 * Text helpers for capitalization and for rounding a duration's minutes.
 */
package ru.lansatia.util;

import android.text.format.DateUtils;

public final class TextTimeUtil {
    public static String capitalizeFirst(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }

        char first = text.charAt(0);
        if (Character.isUpperCase(first)) {
            return text;
        } else {
            return Character.toUpperCase(first) + text.substring(1);
        }
    }

    public static int roundMinutes(long time) {
        // Takes the minutes left after whole hours and rounds them up to a multiple of five,
        // giving 0 to 60: 21 gives 25, 57 gives 60.
        int minutes = (int) (time % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);
        return (minutes + 4) / 5 * 5;
    }
}
