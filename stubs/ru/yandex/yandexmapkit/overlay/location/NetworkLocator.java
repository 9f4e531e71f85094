/*
 * Stand-in for the map kit's cell and Wi-Fi locator: sends what the overlay's CellWifiScanner sees
 * to the location server (the "cellid" query host) and puts the my-location items where the
 * answer (LocationResult) says. One request a round; the next round comes 10 s later.
 */
package ru.yandex.yandexmapkit.overlay.location;

import java.io.ByteArrayInputStream;

import ru.yandex.yandexmapkit.net.DownloadHandler;
import ru.yandex.yandexmapkit.net.DownloadJob;
import ru.yandex.yandexmapkit.net.Downloader;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.CellWifiScanner;
import unnamed.LocationResult;

public class NetworkLocator implements DownloadHandler {
    private final MyLocationOverlay overlay;
    private volatile LocationResult seen;

    NetworkLocator(MyLocationOverlay overlay) {
        this.overlay = overlay;
    }

    /** Asks where the cells and access points seen now are. */
    public void a() {
        CellWifiScanner scanner = MyLocationOverlay.b(overlay);
        LocationResult result = scanner == null ? null : scanner.getLocation();
        if (result != null) {
            seen = result;
            overlay.getMapController().getDownloader().downloadProccess(this, 0);
        }
    }

    @Override
    public DownloadJob onCreateDownloadJob(int type) {
        LocationResult result = seen;
        StringBuilder url = new StringBuilder(Downloader.getServer(14)).append("/cellid_location?");
        if (result.mcc != null) {
            url.append("mcc=").append(result.mcc).append("&mnc=").append(result.mnc).append("&cid=")
                    .append(result.cid).append("&lac=").append(result.lac).append("&signal=").append(result.signalDbm);
        }
        if (result.wifiAccessPoints != null) {
            url.append(result.mcc != null ? "&" : "").append("wifinetworks=").append(result.wifiAccessPoints);
        }
        return new DownloadJob(type, url.toString(), this);
    }

    @Override
    public void onStartDownload(int type) {
    }

    @Override
    public boolean onFinishDownload(DownloadJob job, boolean lastAttempt) {
        LocationResult answer = new LocationResult();
        if (job.getResponseCode() == 200 && job.getData() != null
                && answer.parse(new ByteArrayInputStream(job.getData())) && answer.status == 0) {
            overlay.setNetworkFix(new GeoPoint(answer.latitude, answer.longitude), answer.distance);
        }
        return true;
    }
}
