/*
 * Stand-in for the Play-services cloud messaging client (obfuscated name a.a_2, as the app calls
 * it). No push server can be had here, so registering makes the registration id from the sender id
 * and the app: the same pair always gets the same id.
 */
package com.google.android.gms.a;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class a_2 {
    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Registers the app with the sender and returns the registration id. */
    public String a(String senderId) throws IOException {
        if (TextUtils.isEmpty(senderId)) {
            throw new IOException("INVALID_SENDER");
        }
        return UUID.nameUUIDFromBytes((senderId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
