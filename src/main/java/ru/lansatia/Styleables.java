package ru.lansatia;

/**
 * Attribute arrays of the app's custom views, as declared in res/values/attrs.xml.
 */
public final class Styleables {
    public static final int[] OldNewTextViewStyle = R.styleable.OldNewTextViewStyle;
}
