/*
 * Stand-in for the map kit's map listener: told of each change of the map's position or zoom.
 */
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {
    void onMapActionEvent(MapEvent event);
}
