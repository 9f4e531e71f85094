/*
 * Stand-in for the Play-services geofence (obfuscated name e, as the app calls it): a circle with
 * a request id. Its bytes, in a geofence event, are read back by internal.hd.
 */
package com.google.android.gms.location;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class e {
    private final String requestId;
    final double latitude;
    final double longitude;
    final float radius;

    public e(String requestId, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /** The request id. */
    public String f() {
        return requestId;
    }

    byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(requestId);
            out.writeDouble(latitude);
            out.writeDouble(longitude);
            out.writeFloat(radius);
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        return bytes.toByteArray();
    }
}
