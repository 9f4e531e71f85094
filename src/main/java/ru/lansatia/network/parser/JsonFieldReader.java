/*
 * Reads single fields from a JSONObject and gives a default instead of null. Each getter reads the
 * field with optString, which yields "" for an absent key and "null" for a JSON null. Either case
 * returns the type's zero value, and anything else is parsed from the text.
 */
package ru.lansatia.network.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.lansatia.util.IsoDateUtil;

/**
 * Класс для чтения полей из json с проверкой на null.
 */
public final class JsonFieldReader {

    /**
     * Parsing uses Integer.parseInt, so text such as "1.5" or "abc" throws NumberFormatException
     * instead of falling back to 0.
     */
    public static Integer getInteger(final JSONObject json, final String field) {
        final String string = json.optString(field);
        return "null".equals(string) || TextUtils.isEmpty(string) ? 0 :
                Integer.parseInt(string);
    }

    public static float getFloat(final JSONObject json, final String field) {
        final String string = json.optString(field);
        return "null".equals(string) || TextUtils.isEmpty(string) ? 0f :
                Float.parseFloat(string);
    }

    /**
     * The text is trimmed before the check, so "  null " also returns "".
     */
    public static String getTrimmedString(final JSONObject json, final String field) {
        final String string = json.optString(field).trim();
        return "null".equals(string) || TextUtils.isEmpty(string) ? "" : string;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or "yes" returns
     * false.
     */
    public static Boolean getBoolean(final JSONObject json, final String field) {
        final String string = json.optString(field);
        return "null".equals(string) || TextUtils.isEmpty(string) ? false :
                Boolean.parseBoolean(string);
    }

    public static double getDouble(final JSONObject json, final String field) {
        final String string = json.optString(field);
        return "null".equals(string) || TextUtils.isEmpty(string) ? 0.0 :
                Double.parseDouble(string);
    }

    /**
     * The string check only detects absence or null. A present value is then re-read with
     * optJSONArray, which returns null when the field is not an array.
     */
    public static JSONArray getJsonArray(final JSONObject json, final String field) {
        final String string = json.optString(field);

        return "null".equals(string) || TextUtils.isEmpty(string) ? new JSONArray() :
                json.optJSONArray(field);
    }

    /**
     * Returns 0 for an absent or null field. Other text goes to IsoDateUtil.parseIso unchanged.
     */
    public static long getTimestamp(final JSONObject json, final String field) {
        final String string = json.optString(field);

        return "null".equals(string) || TextUtils.isEmpty(string) ? 0 :
                IsoDateUtil.parseIso(string);
    }
}
