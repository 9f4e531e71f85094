/*
 * Stand-in for the map kit's helpers, under the names the kit's classes call them by: tile and
 * rectangle tests, number formatting and parsing, stream reading, gzip detection, night colours.
 */
package ru.yandex.yandexmapkit.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Utils {

    /** Whether tile column x and row y exist at the zoom: there are 2^zoom of each. */
    public static boolean a(int x, int y, int zoom) {
        return zoom >= 0 && zoom <= 23 && x >= 0 && y >= 0 && x < (1 << zoom) && y < (1 << zoom);
    }

    /** Whether the first rectangle (left, top, width, height) lies within the second. */
    public static boolean a(long x1, long y1, long w1, long h1, long x2, long y2, long w2, long h2) {
        return x1 >= x2 && y1 >= y2 && x1 + w1 <= x2 + w2 && y1 + h1 <= y2 + h2;
    }

    /** Whether the point (px, py) lies in the rectangle (left, top, width, height), edges included. */
    public static boolean rectContains(int x, int y, int w, int h, int px, int py) {
        return px >= x && py >= y && px <= x + w && py <= y + h;
    }

    public static boolean a(int x, int y, int w, int h, int px, int py) {
        return rectContains(x, y, w, h, px, py);
    }

    /** The number written in chars[start..end). */
    public static double a(char[] chars, int start, int end) {
        return Double.parseDouble(new String(chars, start, end - start));
    }

    /** A coordinate as request text, six decimals with a point. */
    public static String formatCoord(double coordinate) {
        return String.format(Locale.US, "%.6f", coordinate);
    }

    public static String a(double coordinate) {
        return formatCoord(coordinate);
    }

    /** Whether the data starts with the gzip magic number. */
    public static boolean isGzipped(byte[] data) {
        return data != null && data.length > 1 && (data[0] & 255) == 0x1f && (data[1] & 255) == 0x8b;
    }

    public static boolean a(byte[] data) {
        return isGzipped(data);
    }

    /** "lat,lon", or "lon,lat" when lonFirst. */
    public static GeoPoint parseGeoPoint(String text, boolean lonFirst) {
        String[] parts = text.split(",");
        double first = Double.parseDouble(parts[0].trim());
        double second = Double.parseDouble(parts[1].trim());
        return lonFirst ? new GeoPoint(second, first) : new GeoPoint(first, second);
    }

    /** The unsigned little-endian 16-bit number at the offset. */
    public static int b(byte[] data, int offset) {
        return (data[offset] & 255) | (data[offset + 1] & 255) << 8;
    }

    /** Reads up to length bytes; -1 at the end of the stream. */
    public static int b(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }

    /** The rest of the stream. */
    public static byte[] a(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** A copy of the bitmap with its colours inverted, for night mode. */
    public static Bitmap a(Bitmap bitmap) {
        Bitmap night = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
        new Canvas(night).drawBitmap(bitmap, 0, 0, paint);
        return night;
    }
}
