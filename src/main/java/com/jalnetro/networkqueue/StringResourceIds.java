package com.jalnetro.networkqueue;

public final class StringResourceIds {
    /**
     * Generated string resource ids; the values must match the app's resources (res/values/public.xml).
     */
    public static final int db_network_queue_name = 2131558400;
    public static final int network_queue_authorities = 2131558401;
}
