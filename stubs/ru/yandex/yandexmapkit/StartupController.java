/*
 * Stand-in for the map kit's startup: asks the API host (ApiConfig) for the startup answer (uuid,
 * query hosts, map layers), hands it to the downloader and the map's layers, then tells its
 * listeners on the main thread. The request carries the device id that the kit's apps share
 * (ProviderDeviceIdReader), made and kept (DeviceIdReader) when none has one yet.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.yandex.yandexmapkit.net.DownloadHandler;
import ru.yandex.yandexmapkit.net.DownloadJob;
import unnamed.ApiConfig;
import unnamed.DeviceIdReader;
import unnamed.MapConfigHandler;
import unnamed.ProviderDeviceIdReader;
import unnamed.StartupInfo;
import unnamed.XmlParser;

public class StartupController implements DownloadHandler {
    public interface StartupListener {
        void onStartup(StartupInfo info);
    }

    private final MapController controller;
    private final List<StartupListener> listeners = new CopyOnWriteArrayList<StartupListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    StartupController(MapController controller) {
        this.controller = controller;
    }

    public void addStartupListener(StartupListener listener) {
        listeners.add(listener);
    }

    /** Sends the startup request; the downloader holds the other requests back until it is done. */
    public void start() {
        controller.getDownloader().downloadProccess(this, Integer.MIN_VALUE);
    }

    @Override
    public DownloadJob onCreateDownloadJob(int type) {
        Context context = controller.getContext();
        String deviceId = ProviderDeviceIdReader.findDeviceId(context);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            DeviceIdReader.saveDeviceId(context, deviceId);
        }
        ApiConfig.resolveHost();
        return new DownloadJob(Integer.MIN_VALUE, ApiConfig.host + "/startup?device_id=" + deviceId, this);
    }

    @Override
    public void onStartDownload(int type) {
    }

    @Override
    public boolean onFinishDownload(DownloadJob job, boolean lastAttempt) {
        final MapConfigHandler config = new MapConfigHandler();
        try {
            XmlParser.parse(config, new InputStreamReader(new ByteArrayInputStream(job.getData()), "UTF-8"));
        } catch (Exception e) {
            return lastAttempt;
        }
        if (job.getResponseCode() != 200 || config.errorOccurred || config.uuid == null) {
            return lastAttempt;
        }
        controller.getDownloader().setStartup(config);
        synchronized (controller.mapLayers) {
            controller.mapLayers.clear();
            controller.mapLayers.addAll(config.mapLayers);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                StartupInfo info = new StartupInfo(config);
                for (StartupListener listener : listeners) {
                    listener.onStartup(info);
                }
            }
        });
        return true;
    }
}
