/*
 * Stand-in for the Play-services connection callbacks (obfuscated name c, as the app calls it).
 */
package com.google.android.gms.common;

public interface c {
    /** The client is connected. */
    void a_();

    /** The client lost its connection. */
    void b();
}
