/*
 * Stand-in for the Play-services listener told the status of adding geofences (obfuscated name h,
 * as the app calls it); 0 is success.
 */
package com.google.android.gms.location;

public interface h {
    void a(int statusCode);
}
