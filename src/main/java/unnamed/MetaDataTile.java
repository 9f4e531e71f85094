/*
 * Tile that parses its downloaded bytes into MetaData and then dispatches the parser's listeners.
 * loadMetaData does nothing unless the inherited e is true. The first successful call parses the
 * bytes from k(); later calls reuse the stored result and only dispatch.
 */
package unnamed;

import android.content.Context;

import ru.yandex.yandexmapkit.map.Tile;

public final class MetaDataTile extends Tile {

    private MetaData metaData = null;

    public MetaDataTile(Context context, long tileId, int x, int y, int z, int density, String baseUrl) {
        super(context, tileId, x, y, z, density, baseUrl, true, false);
    }

    /**
     * @param parser the parser to dispatch listeners
     */
    public final void loadMetaData(MetaDataParser parser) {
        if (!this.e) {
            return;
        } else {
            if (metaData != null) {
                parser.dispatchListeners();
            } else {
                try {
                    byte[] data = k();
                    // Null or empty data, or a parse exception, leaves metaData null and
                    // dispatches nothing, so the next call tries again.
                    if (data != null && data.length > 0) {
                        metaData = MetaDataParser.parseMetaData(data);

                        parser.dispatchListeners();
                    }
                } catch (Exception err) {
                }
            }
        }
    }
}
