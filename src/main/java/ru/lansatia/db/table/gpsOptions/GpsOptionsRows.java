/*
 * Declares the GPS options table's columns, each with a SQL name, a type and optional flags read
 * through the Column interface. The interval and idle-time columns hold minutes. The percent and
 * value columns hold the battery tiers, and the options cursor reads all of them as REAL.
 */
package ru.lansatia.db.table.gpsOptions;

import ru.lansatia.db.table.Column;

public enum GpsOptionsRows implements Column {
    ID("_id", "INTEGER", "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT"),
    /**
     * These are the minimum and maximum update intervals used on external power, and the cursor
     * applies them unscaled.
     */
    AUTO_EXTERNAL_POWER_NOT_LESS_THAN("AutoExternalPowerNotLessThan", "REAL"),
    AUTO_EXTERNAL_POWER_NOT_MORE_THAN("AutoExternalPowerNotMoreThan", "REAL"),
    AUTO_BATTERY_NOT_LESS_THAN("AutoBatteryNotLessThan", "REAL"),
    AUTO_BATTERY_NOT_MORE_THAN("AutoBatteryNotMoreThan", "REAL"),
    /**
     * Each percent is a battery charge threshold, and the value paired with it is the multiplier
     * used at or below that charge. The two pairs may be stored in either order.
     */
    AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT1("AutoBatteryReduceGpsBatteryChargeLessPercent1", "REAL"),
    AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE1("AutoBatteryReduceGpsBatteryChargeLessValue1", "REAL"),
    AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT2("AutoBatteryReduceGpsBatteryChargeLessPercent2", "REAL"),
    AUTO_BATTERY_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE2("AutoBatteryReduceGpsBatteryChargeLessValue2", "REAL"),
    /**
     * The walk thresholds are compared against battery charge, as the automatic ones are.
     */
    WALK_NOT_MORE_THAN("WalkNotMoreThan", "REAL"),
    WALK_NOT_LESS_THAN("WalkNotLessThan", "REAL"),
    WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT1("WalkReduceGpsBatteryChargeLessPercent1", "REAL"),
    WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE1("WalkReduceGpsBatteryChargeLessValue1", "REAL"),
    WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_PERCENT2("WalkReduceGpsBatteryChargeLessPercent2", "REAL"),
    WALK_REDUCE_GPS_BATTERY_CHARGE_LESS_VALUE2("WalkReduceGpsBatteryChargeLessValue2", "REAL"),
    /**
     * Holds minutes of idleness, which the cursor returns as milliseconds without battery scaling.
     */
    SEND_GPS_IF_IDLE_TIME_MORE_THAN("SendGpsIfIdleTimeMoreThan", "REAL");
    private String name;
    private String type;

    private String flags;

    GpsOptionsRows(String name, String type) {
        this.name = name;
        this.type = type;
    }

    GpsOptionsRows(String name, String type, String parameters) {
        this(name, type);
        this.flags = parameters;
    }


    @Override
    public final String getType() {
        return type;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getFlags() {
        return flags;
    }
}
