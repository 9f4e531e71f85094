/*
 * Stand-in for the map kit's downloader: runs the kit's requests through DownloadQueueWorker,
 * holds what the startup request answered (the query hosts and the uuid), and fetches tiles.
 * Servers come from the startup answer's query hosts, else from ApiConfig's host, which the
 * setting map_server_url gives.
 */
package ru.yandex.yandexmapkit.net;

import android.content.Context;

import java.util.zip.CRC32;

import ru.yandex.yandexmapkit.R;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import unnamed.ApiConfig;
import unnamed.DownloadQueueWorker;
import unnamed.MapConfigHandler;
import unnamed.TileManager;

public class Downloader {
    /** What the startup request answered; null until it has. */
    public static MapConfigHandler b;
    private static String uuid;

    private final Context context;
    private final String apiKey;
    private final DownloadQueueWorker worker;

    public Downloader(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
        ApiConfig.defaultHost = context.getString(R.string.map_server_url);
        worker = new DownloadQueueWorker(this);
    }

    /** The address of a service, by its index in MapConfigHandler.serviceNames. */
    public static String getServer(int type) {
        String host = b == null ? null : (String) b.queryHosts.get(MapConfigHandler.serviceNames[type]);
        if (host == null) {
            ApiConfig.resolveHost();
            host = ApiConfig.host;
        }
        return host;
    }

    /** Keeps the startup answer and lets the jobs that waited for it run. */
    public void setStartup(MapConfigHandler config) {
        b = config;
        uuid = config.uuid;
        worker.wakeUp();
    }

    public static String getUUID() {
        return uuid;
    }

    /** The uuid once the startup request gave one; other jobs wait for it. */
    public static String e() {
        return uuid;
    }

    public static byte[] getUUIDBytes() {
        return uuid == null ? new byte[0] : uuid.getBytes();
    }

    /** A packet id: the checksum of the request's data and the uuid. */
    public static long a(byte[] data, byte[] key) {
        CRC32 crc = new CRC32();
        crc.update(data);
        crc.update(key);
        return crc.getValue();
    }

    public Context a() {
        return context;
    }

    /** The API key. */
    public String h() {
        return apiKey;
    }

    /** Queues the job the handler makes for the type. */
    public void downloadProccess(DownloadHandler handler, int type) {
        DownloadJob job = handler.onCreateDownloadJob(type);
        if (job != null) {
            worker.enqueue(job);
        }
    }

    /** Downloads a tile's data and hands it to the tile manager; a tile that can't be had fails. */
    public void a(final Tile tile) {
        downloadProccess(new DownloadHandler() {
            @Override
            public DownloadJob onCreateDownloadJob(int type) {
                return new DownloadJob(type, getServer(1) + "/tiles?l=" + tile.getRequestName() + "&x=" + tile.i
                        + "&y=" + tile.j + "&z=" + tile.zoom, this);
            }

            @Override
            public void onStartDownload(int type) {
            }

            @Override
            public boolean onFinishDownload(DownloadJob job, boolean lastAttempt) {
                if (job.getResponseCode() != 200 || job.getData() == null) {
                    if (lastAttempt) {
                        tile.l = 4;
                    }
                    return lastAttempt;
                }
                TileManager manager = TileManager.getInstance();
                MapLayer layer = manager.getMapController().getMapLayerByLayerId(tile.type);
                tile.a(job.getData());
                tile.a(layer == null ? 0 : layer.version);
                manager.processLoadedTile(tile, true);
                manager.getMapController().notifyRepaint();
                return true;
            }
        }, 0);
    }
}
