/*
 * Stand-in for the Play-services connection-failed listener (obfuscated name d, as the app calls
 * it).
 */
package com.google.android.gms.common;

public interface d {
    void a(a_2 result);
}
