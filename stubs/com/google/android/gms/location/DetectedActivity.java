/*
 * Stand-in for the Play-services DetectedActivity: an activity type with its confidence (0-100).
 * Here it is told from speed: under 0.5 m/s still, under 2.5 on foot, under 7 on a bicycle, else in
 * a vehicle; unknown with no speed.
 */
package com.google.android.gms.location;

public class DetectedActivity {
    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;

    private final int type;
    private final int confidence;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    static DetectedActivity fromSpeed(float metresPerSecond) {
        if (metresPerSecond < 0) {
            return new DetectedActivity(UNKNOWN, 0);
        }
        int type = metresPerSecond < 0.5f ? STILL
                : metresPerSecond < 2.5f ? ON_FOOT
                : metresPerSecond < 7f ? ON_BICYCLE : IN_VEHICLE;
        return new DetectedActivity(type, 100);
    }

    /** The type. */
    public int a() {
        return type;
    }

    /** The confidence. */
    public int b() {
        return confidence;
    }
}
