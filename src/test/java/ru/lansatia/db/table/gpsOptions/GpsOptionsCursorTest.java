/*
 * Checks how GpsOptionsCursor turns the server's GPS options into update intervals, reading them
 * from a one-row cursor that options builds. On external power the external interval applies
 * whatever the charge. On battery, and when walking, the base interval is divided by the value of
 * the lowest tier whose percent is at or above the charge. Intervals are compared as
 * UpdateIntervalDto pairs in milliseconds.
 */
package ru.lansatia.db.table.gpsOptions;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import ru.lansatia.location.UpdateIntervalDto;

@RunWith(RobolectricTestRunner.class)
public class GpsOptionsCursorTest {
    /** The options as the server gives them (minutes; tier percents and divisors). */
    private static GpsOptionsCursor options(Object... keysAndValues) {
        // Consecutive arguments pair up as key then value, so an odd trailing key would fail at i
        // + 1.
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // One column per GpsOptionsRows constant, in the constants' order; options not passed stay
        // null in the row.
        GpsOptionsRows[] rows = GpsOptionsRows.values();
        String[] columns = new String[rows.length];
        Object[] row = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            columns[i] = rows[i].getName();
            row[i] = values.get(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        // The wrapped cursor is moved to its only row so the getters can read it.
        GpsOptionsCursor options = GpsOptionsCursor.wrap(cursor);
        options.moveToFirst();
        return options;
    }

    private static GpsOptionsCursor batteryOptions(int percent1, double value1, int percent2, double value2) {
        return options("AutoExternalPowerNotLessThan", 1, "AutoExternalPowerNotMoreThan", 2,
                "AutoBatteryNotLessThan", 2, "AutoBatteryNotMoreThan", 5,
                "AutoBatteryReduceGpsBatteryChargeLessPercent1", percent1, "AutoBatteryReduceGpsBatteryChargeLessValue1", value1,
                "AutoBatteryReduceGpsBatteryChargeLessPercent2", percent2, "AutoBatteryReduceGpsBatteryChargeLessValue2", value2);
    }

    private static UpdateIntervalDto minutes(double min, double max) {
        // Minutes become milliseconds, so 1.5 minutes gives 90000.
        return new UpdateIntervalDto((long) (min * 60000), (long) (max * 60000));
    }

    @Test
    public void chargerGivesTheExternalPowerIntervalAndLowBatteryStretchesTheBatteryOne() {
        GpsOptionsCursor options = batteryOptions(30, 0.5, 15, 0.25);
        // With the charger on, 1 to 2 minutes applies even at 5 percent.
        assertEquals(minutes(1, 2), options.getUpdateInterval(true, 5));
        // At 31 percent no tier applies and the battery range of 2 to 5 minutes stays; at exactly
        // 30 the tier applies, giving 2 / 0.5 = 4 and 5 / 0.5 = 10.
        assertEquals(minutes(2, 5), options.getUpdateInterval(false, 31));
        assertEquals(minutes(4, 10), options.getUpdateInterval(false, 30));
        // At 15 the lower tier wins, giving 2 / 0.25 = 8 and 5 / 0.25 = 20.
        assertEquals(minutes(8, 20), options.getUpdateInterval(false, 15));

        // The tiers may come in either order.
        options = batteryOptions(15, 0.25, 30, 0.5);
        // With the lower tier listed first, 10 percent still picks 0.25 and 20 percent picks 0.5.
        assertEquals(minutes(8, 20), options.getUpdateInterval(false, 10));
        assertEquals(minutes(4, 10), options.getUpdateInterval(false, 20));
        assertEquals(minutes(2, 5), options.getUpdateInterval(false, 80));
    }

    @Test
    public void walkIntervalIsStretchedByTheWalkTiers() {
        GpsOptionsCursor options = options("WalkNotLessThan", 1, "WalkNotMoreThan", 3,
                "WalkReduceGpsBatteryChargeLessPercent1", 10, "WalkReduceGpsBatteryChargeLessValue1", 0.5,
                "WalkReduceGpsBatteryChargeLessPercent2", 5, "WalkReduceGpsBatteryChargeLessValue2", 0.25);
        assertEquals(minutes(1, 3), options.getWalkUpdateInterval(50));
        // The walk range of 1 to 3 minutes becomes 2 to 6 at 10 percent by dividing by 0.5, and 4
        // to 12 at 5 percent by dividing by 0.25.
        assertEquals(minutes(2, 6), options.getWalkUpdateInterval(10));
        assertEquals(minutes(4, 12), options.getWalkUpdateInterval(5));
    }
}
