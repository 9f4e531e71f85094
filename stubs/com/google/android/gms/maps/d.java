/*
 * Stand-in for the Play-services map-click listener (obfuscated name d, as the app calls it): a
 * tap on the map away from any marker.
 */
package com.google.android.gms.maps;

public interface d {
    void a();
}
