/*
 * Stand-in for the Play-services location listener (obfuscated name j, as the app calls it).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface j {
    void a(Location location);
}
