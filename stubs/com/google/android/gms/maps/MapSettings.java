/*
 * Stand-in for the Play-services map's settings, returned by c.d() (the app doesn't name the type).
 * The app turns the built-in controls off with a(), b() and c(); the stand-in map draws none, so
 * they change nothing.
 */
package com.google.android.gms.maps;

public final class MapSettings {
    MapSettings() {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
