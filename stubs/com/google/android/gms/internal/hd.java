/*
 * Stand-in for the Play-services geofence parcel reader (obfuscated name internal.hd, as the app
 * calls it): reads back a geofence from the bytes that the fused client g puts in a geofence event.
 */
package com.google.android.gms.internal;

import com.google.android.gms.location.e;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class hd {
    private hd() {
    }

    public static e a(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            return new e(in.readUTF(), in.readDouble(), in.readDouble(), in.readFloat());
        } catch (IOException broken) {
            throw new IllegalArgumentException("Not a geofence", broken);
        }
    }
}
