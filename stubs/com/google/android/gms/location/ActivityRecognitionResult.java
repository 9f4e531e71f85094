/*
 * Stand-in for the Play-services ActivityRecognitionResult: the detected activity, carried in an
 * intent's extras.
 */
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
    private static final String EXTRA_TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";
    private static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCE";
    private final DetectedActivity activity;

    ActivityRecognitionResult(DetectedActivity activity) {
        this.activity = activity;
    }

    /** Whether the intent holds a result. */
    public static boolean a(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPE);
    }

    /** The result that the intent holds, or null. */
    public static ActivityRecognitionResult b(Intent intent) {
        return a(intent) ? new ActivityRecognitionResult(new DetectedActivity(
                intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN), intent.getIntExtra(EXTRA_CONFIDENCE, 0))) : null;
    }

    /** The most probable activity. */
    public DetectedActivity a() {
        return activity;
    }

    Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_TYPE, activity.a()).putExtra(EXTRA_CONFIDENCE, activity.b());
    }
}
