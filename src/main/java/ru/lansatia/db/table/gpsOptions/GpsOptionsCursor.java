/*
 * Reads GPS settings from the current row of the options table and turns them into location update
 * intervals in milliseconds. Stored minute values are converted to milliseconds and then divided
 * by a multiplier picked from two battery tiers, so a multiplier below one lengthens the interval.
 * On external power the tiers are skipped. Walk mode reads its own columns but applies the same
 * tier rule.
 */
package ru.lansatia.db.table.gpsOptions;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.lansatia.location.UpdateIntervalDto;

public final class GpsOptionsCursor extends CursorWrapper {
    private GpsOptionsCursor(Cursor cursor) {
        super(cursor);
    }

    public static GpsOptionsCursor wrap(Cursor cursor) {
        return cursor == null ? null : new GpsOptionsCursor(cursor);
    }

    // region private methods
    // column value is stored in minutes
    private long getIntervalMillis(String fieldName) {
        // Math.round gives the nearest millisecond, so 1.5 minutes becomes 90000 and 0.25 minutes
        // becomes 15000.
        return Math.round(getDouble(getColumnIndex(fieldName)) * 60 * 1000);
    }
    // endregion

    public UpdateIntervalDto getUpdateInterval(Boolean pluggedIn, Integer batteryPercent) {
        // pluggedIn and batteryPercent are unboxed, so null throws NullPointerException.
        float multiplier;
        if (pluggedIn) {
            multiplier = 1;
        } else {
            float battery_percent1 = getFloat(getColumnIndex(GpsOptionsRows.AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT1.getName()));
            float battery_percent2 = getFloat(getColumnIndex(GpsOptionsRows.AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT2.getName()));
            float battery_times1 = getFloat(getColumnIndex(GpsOptionsRows.AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE1.getName()));
            float battery_times2 = getFloat(getColumnIndex(GpsOptionsRows.AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE2.getName()));

            // The two tiers may be stored in either order, and each branch tests the lower percent
            // first so that the lower tier wins. With percent1 30, value1 0.5, percent2 15 and
            // value2 0.25, a battery of 10 gives 0.25, 20 gives 0.5 and 50 gives 1. When both
            // percents are equal, value2 applies.
            if (battery_percent1 >= battery_percent2) {
                if (batteryPercent <= battery_percent2) {
                    multiplier = battery_times2;
                } else {
                    multiplier = batteryPercent <= battery_percent1
                            ? battery_times1
                            : 1;
                }
            } else {
                if (batteryPercent <= battery_percent1) {
                    multiplier = battery_times1;
                } else {
                    multiplier = batteryPercent <= battery_percent2
                            ? battery_times2
                            : 1;
                }
            }
        }
        // Inverting turns the multiplier into an interval factor: a multiplier of 0.5 doubles both
        // bounds, and 1 leaves them as stored.
        float intervalMultiplier = 1 / multiplier;

        long start;
        long end;
        if (pluggedIn) {
            start = getIntervalMillis(GpsOptionsRows.AUTO_EXTERNAL_POWER_NOT_LESS_THAN.getName());
            end = getIntervalMillis(GpsOptionsRows.AUTO_EXTERNAL_POWER_NOT_MORE_THAN.getName());
        } else {
            start = getIntervalMillis(GpsOptionsRows.AUTO_BATTERY_NOT_LESS_THAN.getName());
            end = getIntervalMillis(GpsOptionsRows.AUTO_BATTERY_NOT_MORE_THAN.getName());
        }
        // The cast to long drops any fraction of a millisecond left after scaling.
        return new UpdateIntervalDto((long) (start * intervalMultiplier), (long) (end * intervalMultiplier));
    }

    /**
     * Same tier choice as the battery case, with the battery percent tested against the walk
     * thresholds.
     */
    public UpdateIntervalDto getWalkUpdateInterval(Integer batteryPercent) {
        float battery_percent1 = getFloat(getColumnIndex(GpsOptionsRows.WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT1.getName()));
        float battery_percent2 = getFloat(getColumnIndex(GpsOptionsRows.WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT2.getName()));
        float battery_times1 = getFloat(getColumnIndex(GpsOptionsRows.WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE1.getName()));
        float battery_times2 = getFloat(getColumnIndex(GpsOptionsRows.WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE2.getName()));

        float multiplier;
        if (battery_percent1 >= battery_percent2) {
            if (batteryPercent <= battery_percent2) {
                multiplier = battery_times2;
            } else {
                multiplier = batteryPercent <= battery_percent1
                        ? battery_times1
                        : 1;
            }
        } else {
            if (batteryPercent <= battery_percent1) {
                multiplier = battery_times1;
            } else {
                multiplier = batteryPercent <= battery_percent2
                        ? battery_times2
                        : 1;
            }
        }
        // This is the same inversion as in the automatic case. No power state is passed in, so the
        // walk bounds are scaled even while charging.
        float walkMultiplier = 1 / multiplier;
        long start = getIntervalMillis(GpsOptionsRows.WALK_NOT_LESS_THAN.getName());
        long end = getIntervalMillis(GpsOptionsRows.WALK_NOT_MORE_THAN.getName());
        return new UpdateIntervalDto((long) (start * walkMultiplier), (long) (end * walkMultiplier));
    }

    /**
     * Returns the idle time from its minute column, converted to milliseconds, with no battery
     * scaling.
     */
    public long getSendGpsIfIdleTime() {
        return getIntervalMillis(GpsOptionsRows.SEND_GPS_IF_IDLE_TIME_MORE_THAN.getName());
    }
}
