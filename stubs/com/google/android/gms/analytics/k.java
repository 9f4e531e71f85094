/*
 * Stand-in for the Play-services analytics tracker (obfuscated name k, as the app calls it).
 * Nothing is reported here, so turning a report on changes nothing.
 */
package com.google.android.gms.analytics;

public class k {
    public void a(boolean enabled) {
    }
}
