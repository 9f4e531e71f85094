/*
 * Stand-in for the Play-services marker-click listener (obfuscated name e, as the app calls it).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.j;

public interface e {
    /** Whether the tap was consumed. */
    boolean a(j marker);
}
