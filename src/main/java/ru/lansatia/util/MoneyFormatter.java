package ru.lansatia.util;

import java.util.Locale;

/**
 * Money amounts with two decimals, e.g. 349.5 gives "349.50".
 */
public final class MoneyFormatter {

    public static String format(double amount) {
        // Locale.US keeps the decimal point a dot in every device locale.
        return String.format(Locale.US, "%.2f", amount);
    }
}
