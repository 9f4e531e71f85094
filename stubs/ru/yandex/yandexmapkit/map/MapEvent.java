/*
 * Stand-in for the map kit's MapEvent: what changed on the map, as a message number.
 */
package ru.yandex.yandexmapkit.map;

public class MapEvent {
    /** The zoom changed. */
    public static final int MSG_ZOOM = 3;
    /** The map was dragged. */
    public static final int MSG_SCROLL = 6;
    /** The map was moved to a point. */
    public static final int MSG_MOVE = 9;

    private final int msg;

    public MapEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
