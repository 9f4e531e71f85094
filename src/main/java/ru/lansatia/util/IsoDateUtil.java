/*
 * Converts between epoch milliseconds and ISO-8601 text with whole seconds and a numeric zone
 * offset; output uses the default time zone.
 */
package ru.lansatia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IsoDateUtil {
    private static SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");


    public static String formatIso(long time) {
        Date date = new Date(time);
        return ISO_FORMAT.format(date);
    }

    public static long parseIso(String time) {
        Matcher matcher = Pattern.compile("\\.[0-9]{1,7}").matcher(time);

        long result = 0;
        // Drops a fraction of 1 to 7 digits and turns Z into +0000, so 12:30:45.123Z becomes
        // 12:30:45+0000, which the Z pattern letter accepts.
        time = matcher.replaceAll("").replace("Z", "+0000");
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            result = isoFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Text that still fails to parse yields 0 after the stack trace is printed.
        return result;
    }
}
