/*
 * Stand-in for the map kit's map layer: one layer of tiles the startup answer lists.
 */
package ru.yandex.yandexmapkit.map;

public class MapLayer {
    public final String requestName;
    public final int layerId;
    public final int version;
    public final boolean isService;
    public final boolean isAllowNightMode;
    /** Whether the layer's tiles come from the application rather than the tile server. */
    public boolean isCustom;

    public MapLayer(String requestName, int layerId, String name, int version, boolean isService,
            int sizeInPixels, boolean isAllowNightMode) {
        this.requestName = requestName;
        this.layerId = layerId;
        this.version = version;
        this.isService = isService;
        this.isAllowNightMode = isAllowNightMode;
    }
}
