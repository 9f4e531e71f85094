/*
 * Contract for a tile renderer: state access, per-tile processing, drawing and readiness.
 */
package unnamed;

import android.graphics.Canvas;

import ru.yandex.yandexmapkit.map.Tile;

public interface TileRenderer {
    DrawState getState();

    boolean processTile(Tile tile);

    boolean drawTile(Tile tile, Canvas canvas);

    boolean isReady();
}
