/*
 * Stand-in for the map kit's tile: one square of one map layer at one zoom, under the short names
 * the kit's classes use. Its data is the binary tile (TileHeader, then the image); the surface
 * decodes it into a bitmap and the renderers (such as traffic) draw over a copy of it.
 * Tiles are 128 pixels a side; map units are the pixels of zoom 23.
 */
package ru.yandex.yandexmapkit.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.utils.Utils;
import unnamed.TileHeader;
import unnamed.TileRenderer;

public class Tile {
    /** How tile images are decoded. */
    public static final BitmapFactory.Options b = new BitmapFactory.Options();

    /** Column, row, zoom and layer id. */
    public final int i;
    public final int j;
    public final int zoom;
    public final int type;
    /** The image's scale: 2 on a high-density screen, else 1. */
    public int c;
    /** A service tile: its data is metadata, not an image. */
    public final boolean e;
    /** The layer's tiles come from the application, not from the tile server. */
    public boolean g;
    /** Data of any version is kept. */
    public boolean t;
    /** Downloaded data is written to the file cache. */
    public boolean u = true;
    /** The tile is downloaded even when it isn't on the screen. */
    public boolean x;
    /** Image flags: 1 decoded from the data, 4 cut from the snapshot of the previous zoom. */
    public byte h;
    /** Data state: 0 none, 1 an image, 16 metadata. */
    public byte k;
    /** Load state: 0 new, 1 reading the file, 2 downloading, 3 loaded, 4 failed, 5 downloading anew. */
    public int l;
    /** Neighbours in TileLruCache's recency list: y the newer, z the older. */
    public Tile y;
    public Tile z;
    /** Needs drawing again. */
    public boolean v_2;
    /** In use on the screen. */
    public boolean w_2;

    private final long key;
    private final String requestName;
    private final boolean night;
    private byte[] data;
    private int version;
    private Bitmap image;
    private Bitmap shown;
    private final List<TileRenderer> renderers = new ArrayList<TileRenderer>();

    public Tile(Context context, long key, int x, int y, int zoom, int type, String requestName,
            boolean service, boolean night) {
        this.key = key;
        this.i = x;
        this.j = y;
        this.zoom = zoom;
        this.type = type;
        this.requestName = requestName;
        this.e = service;
        this.night = night;
        this.c = p() ? 2 : 1;
    }

    /** Tile side in pixels before the screen scale m(). */
    public static int n() {
        return 128;
    }

    /** The screen scale of tiles. */
    public static float m() {
        return 1f;
    }

    /** Pixels of zoom 23 per map unit. */
    public static float o() {
        return 1f;
    }

    /** Whether high-density tiles are used. */
    public static boolean p() {
        return false;
    }

    /** The key of a tile: layer, zoom, row and column. */
    public static long a(int x, int y, int zoom, int type) {
        return ((long) type << 56) | ((long) zoom << 48) | ((long) y << 24) | x;
    }

    public long l() {
        return key;
    }

    public long getKey() {
        return key;
    }

    public String getRequestName() {
        return requestName;
    }

    public void a(byte[] data) {
        this.data = data;
    }

    public byte[] f() {
        return data;
    }

    public byte[] k() {
        return data;
    }

    public void a(int version) {
        this.version = version;
    }

    public int g() {
        return version;
    }

    /** The flags of the data's header: 0 for normal, 100 for high-density tiles; -1 if unreadable. */
    public int i() {
        try {
            return new TileHeader(data).flags;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The data was replaced: the image is to be decoded again. */
    public void a() {
        h = 0;
    }

    /** Sets the image, as decoded or cut from another tile. */
    public synchronized void a(Bitmap bitmap) {
        image = bitmap;
        shown = bitmap;
    }

    /** The decoded image. */
    public Bitmap j() {
        return image;
    }

    /** The image as shown, with the renderers' drawing. */
    public Bitmap q() {
        return shown;
    }

    /** Whether the data is there but not its image. */
    public boolean b() {
        return data != null && k != 0 && !e && image == null;
    }

    /** Decodes the tile's data into its image; true when it made one. */
    public static boolean a(Tile tile) {
        byte[] data = tile.data;
        if (data == null || data.length < 30) {
            return false;
        }
        int offset;
        try {
            offset = new TileHeader(data).dataOffset;
        } catch (RuntimeException e) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, data.length - offset, b);
        if (bitmap == null) {
            return false;
        }
        tile.a(tile.night ? Utils.a(bitmap) : bitmap);
        tile.h = (byte) ((tile.h | 1) & ~4);
        return true;
    }

    /** Releases the images; the data stays. */
    public synchronized void e() {
        image = null;
        shown = null;
        h &= ~1;
    }

    /** The renderer is to draw on this tile. */
    public synchronized void a(TileRenderer renderer) {
        if (!renderers.contains(renderer)) {
            renderers.add(renderer);
        }
        v_2 = true;
    }

    /** The renderer no longer draws on this tile; true when it did. */
    public synchronized boolean c(TileRenderer renderer) {
        return renderers.remove(renderer);
    }

    /** The image was cut from another tile: the renderers draw on it anew. */
    public void d() {
        v_2 = true;
    }

    /** Draws the renderers over a copy of the image; true when it drew. */
    public synchronized boolean c() {
        if (image == null || renderers.isEmpty()) {
            shown = image;
            return false;
        }
        shown = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(shown);
        for (TileRenderer renderer : renderers) {
            renderer.drawTile(this, canvas);
        }
        return true;
    }
}
