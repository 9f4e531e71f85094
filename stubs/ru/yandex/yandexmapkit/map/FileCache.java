/*
 * Stand-in for the map kit's tile file cache: tile data kept in files under a directory (one file
 * a tile: its version as four bytes, then its data), read and written on a thread of its own.
 * A read that finds no file hands the tile on for download.
 */
package ru.yandex.yandexmapkit.map;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.TileManager;

public class FileCache {
    private final File dir;
    private final List<Tile> reads = new ArrayList<Tile>();
    private TileManager readsManager;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ymm-file-cache");
            thread.setDaemon(true);
            return thread;
        }
    });

    public FileCache(File dir) {
        this.dir = dir;
    }

    private File file(Tile tile) {
        return new File(dir, tile.type + "/" + tile.zoom + "/" + tile.i + "_" + tile.j);
    }

    /** Queues a read of the tile; f() starts the reads queued. */
    public synchronized void b(Tile tile, TileManager manager) {
        reads.add(tile);
        readsManager = manager;
    }

    /** Reads the tiles queued and hands each to the manager: from the file, else for download. */
    public synchronized void f() {
        if (reads.isEmpty()) {
            return;
        }
        final List<Tile> tiles = new ArrayList<Tile>(reads);
        final TileManager manager = readsManager;
        reads.clear();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (Tile tile : tiles) {
                    boolean read = false;
                    File file = file(tile);
                    if (file.isFile()) {
                        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                            tile.a(in.readInt());
                            byte[] data = new byte[(int) file.length() - 4];
                            in.readFully(data);
                            tile.a(data);
                            read = true;
                        } catch (IOException e) {
                        }
                    }
                    manager.processLoadedTile(tile, !read);
                }
            }
        });
    }

    /** Writes the tile's data and version. */
    public void a(final Tile tile, TileManager manager) {
        final byte[] data = tile.f();
        final int version = tile.g();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = file(tile);
                file.getParentFile().mkdirs();
                try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                    out.writeInt(version);
                    out.write(data);
                } catch (IOException e) {
                }
            }
        });
    }
}
