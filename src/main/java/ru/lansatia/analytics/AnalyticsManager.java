/*
 * Provides one shared, lazily created instance; initialize builds a tracker object from the
 * Application through the analytics library calls shown and keeps it in the tracker field.
 */
package ru.lansatia.analytics;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.k;

public class AnalyticsManager {
	private static volatile AnalyticsManager instance;
	private k tracker;
	
	private AnalyticsManager() {}
	
	/**
	 * Double-checked locking: the volatile field lets later calls skip the lock, and the second
	 * read inside the lock stops two threads from both creating an instance.
	 */
	public static AnalyticsManager getInstance() {
        AnalyticsManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AnalyticsManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AnalyticsManager();
                }
            }
        }
        return localInstance;
    }
	
	public final void initialize(Application application) {
		c analytics = c.a((Context) application);
	    analytics.a(application);
        tracker = analytics.c();
        tracker.a(true);
	}
}
