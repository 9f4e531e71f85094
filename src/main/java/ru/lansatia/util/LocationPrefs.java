package ru.lansatia.util;

import android.content.Context;
import android.content.SharedPreferences;

import ru.lansatia.dto.LatLngSerializable;

/**
 * Saved map settings (map type, traffic jams) and the saved route end point.
 */
public final class LocationPrefs {
    /**
     * All these values share this one preferences file.
     */
    private static final String STORAGE = "storage_lansatia";
    private static final String LATITUDE = "SAVED_LOCATION_LATITUDE";
    private static final String LONGITUDE = "SAVED_LOCATION_LONGITUDE";

    /**
     * 2 is the Google map, any other value the Yandex one, which is the default.
     */
    public static int getMapType(Context context) {
        // A default of 1 gives the Yandex map when nothing was saved.
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).getInt("map_type", 1);
    }

    public static Boolean getTrafficJamsShown(Context context) {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).getBoolean("IS_TRAFFIC_JAMS_SHOWED", false);
    }

    /**
     * Null when no point was saved.
     */
    public static LatLngSerializable getLocation(SharedPreferences prefs) {
        // Both keys must be present; half a saved point counts as none.
        if (!prefs.contains(LATITUDE) || !prefs.contains(LONGITUDE)) {
            return null;
        }
        // Stored as strings, which keep a double exactly. A string that is not a number makes
        // Double.valueOf throw NumberFormatException.
        return new LatLngSerializable(Double.valueOf(prefs.getString(LATITUDE, "0")),
                Double.valueOf(prefs.getString(LONGITUDE, "0")));
    }

    /**
     * Same as getLocation.
     */
    public static LatLngSerializable readLocation(SharedPreferences prefs) {
        return getLocation(prefs);
    }

    public static void saveLocation(SharedPreferences prefs, LatLngSerializable location) {
        prefs.edit()
                .putString(LATITUDE, String.valueOf(location.latitude))
                .putString(LONGITUDE, String.valueOf(location.longitude))
                .apply();
    }
}
