/*
 * Stand-in for the Play-services listener told the status of removing geofences (obfuscated name
 * i, as the app calls it); 0 is success.
 */
package com.google.android.gms.location;

public interface i {
    void a(int statusCode);
}
