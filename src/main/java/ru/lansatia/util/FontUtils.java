/*
 * Maps each text role to one of four system typefaces made with Typeface.create from a family name
 * and a style, not from font files. The role getters delegate: highlight and bold go to bold,
 * secondary goes to light, and every other role goes to regular.
 */
package ru.lansatia.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the app's texts, taken from the system's font families.
 */
public final class FontUtils {

    public static Typeface regularTypeface(Context context) { return Typeface.create("sans-serif", Typeface.NORMAL); }

    public static Typeface boldTypeface(Context context) { return Typeface.create("sans-serif", Typeface.BOLD); }

    public static Typeface lightTypeface(Context context) { return Typeface.create("sans-serif-light", Typeface.NORMAL); }

    /**
     * The logo uses the condensed family in bold, the only use of that family here.
     */
    public static Typeface logoTypeface(Context context) { return Typeface.create("sans-serif-condensed", Typeface.BOLD); }

    public static Typeface getRegularTypeface(Context context) { return regularTypeface(context); }

    public static Typeface getBoldTypeface(Context context) { return boldTypeface(context); }

    public static Typeface getHighlightTypeface(Context context) { return boldTypeface(context); }

    public static Typeface getPrimaryTypeface(Context context) { return regularTypeface(context); }

    /**
     * Secondary text is the only role mapped to the light family.
     */
    public static Typeface getSecondaryTypeface(Context context) { return lightTypeface(context); }

    public static Typeface getListTypeface(Context context) { return regularTypeface(context); }

    public static Typeface getMessageTypeface(Context context) { return regularTypeface(context); }

    public static Typeface getTextTypeface(Context context) { return regularTypeface(context); }

    public static Typeface getTypeface(Context context) { return regularTypeface(context); }
}
