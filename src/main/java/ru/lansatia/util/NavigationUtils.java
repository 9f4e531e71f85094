package ru.lansatia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.lansatia.dto.LatLngSerializable;

/**
 * Routes in the device's navigation app, and decoding of the directions service's encoded
 * polylines.
 */
public final class NavigationUtils {

    /**
     * Opens a route from one point to another in whatever app handles map links.
     */
    public static void showRoute(Context context, double fromLatitude, double fromLongitude,
                                 double toLatitude, double toLongitude) {
        // Locale.US keeps the coordinates with dots; %f writes six decimals.
        String url = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                fromLatitude, fromLongitude, toLatitude, toLongitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openRoute(Context context, double fromLatitude, double fromLongitude,
                                 Double toLatitude, Double toLongitude) {
        // The Doubles are unboxed, so a null end point throws NullPointerException.
        showRoute(context, fromLatitude, fromLongitude, toLatitude, toLongitude);
    }

    /**
     * Decodes an encoded polyline: each coordinate is a delta of the previous one, in 1e-5
     * degrees, written as 5-bit chunks offset by 63.
     */
    public static List<LatLngSerializable> decodePolyline(String encoded) {
        List<LatLngSerializable> points = new ArrayList<>();
        int index = 0;
        int latitude = 0;
        int longitude = 0;
        // A null or empty string gives an empty list.
        while (encoded != null && index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    // A chunk is the char minus 63; 0x20 set in it means more chunks follow.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20 && index < encoded.length());
                // The low bit is the sign: result 3 gives ~1 = -2, result 4 gives 2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Deltas add up, so each point depends on every one before it.
            latitude += delta[0];
            longitude += delta[1];
            // E.g. a running total of 3850000 becomes 38.5 degrees.
            points.add(new LatLngSerializable(latitude / 1e5, longitude / 1e5));
        }
        return points;
    }
}
