package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import ru.yandex.yandexmapkit.map.Tile;

/**
 * The traffic overlay's renderer on the tile surface: it draws onto each map tile the tracks of
 * the jams tile that covers it, each track in its style's paint.
 */
public final class JamsTileRenderer implements TileRenderer {
    private final JamsOverlay overlay;
    private final DrawState state = new ClonableValue(this);

    public JamsTileRenderer(JamsOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final DrawState getState() {
        return state;
    }

    /** Ready while the traffic is shown and its styles have come. */
    @Override
    public final boolean isReady() {
        return overlay.isVisible() && overlay.getJamsData() != null;
    }

    /** A tile is drawn on when a jams tile covers it. */
    @Override
    public final boolean processTile(Tile tile) {
        return overlay.getTileFor(tile) != null;
    }

    @Override
    public final boolean drawTile(Tile tile, Canvas canvas) {
        JamsTile jams = overlay.getTileFor(tile);
        JamsData styles = overlay.getJamsData();
        // Both are read again here, as either may be gone since processTile or isReady.
        if (jams == null || styles == null) {
            return false;
        }
        // Map units per pixel at the tile's zoom, and the tile's top left corner in map units.
        float scale = (float) Math.pow(2, 23 - tile.zoom);
        // i << 7 is i * 128, so at zoom 15 tile i 3 starts at 384 * 256 = 98304 map units.
        float left = (tile.i << 7) * scale;
        float top = (tile.j << 7) * scale;
        Path path = new Path();
        for (int t = 0; t < jams.trackCount; t++) {
            JamTrack track = jams.tracks[t];
            Paint paint = styles.getPaint(track.style);
            // Coordinates alternate x, y, so four values are the fewest that make a line. Tracks
            // whose style has no paint are skipped.
            if (paint != null && track.count >= 4) {
                // One path serves every track, so it must be emptied before each.
                path.rewind();
                path.moveTo((track.coords[0] - left) / scale, (track.coords[1] - top) / scale);
                // The k + 1 test drops a trailing x that has no y.
                for (int k = 2; k + 1 < track.count; k += 2) {
                    path.lineTo((track.coords[k] - left) / scale, (track.coords[k + 1] - top) / scale);
                }
                canvas.drawPath(path, paint);
            }
        }
        return true;
    }
}
