/*
 * Holds two integer resource ids; the second is set in a static initializer.
 */
package com.jalnetro.networkqueue;

public final class ResourceIds {
    public final static int abc_max_action_buttons = 2131492864;
    public static final int db_network_queue_version;

    static {
        db_network_queue_version = 2131492865;
    }
}
