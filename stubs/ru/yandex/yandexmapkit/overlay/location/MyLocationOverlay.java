/*
 * Stand-in for the map kit's my-location overlay. While enabled it follows the device: GPS fixes
 * (GpsLocationListener, the compass turning the arrow between them) and, while GPS has none, cell
 * and Wi-Fi fixes every 10 s (LocationUpdateRunnable, CellWifiScanner, NetworkLocator), shown as an
 * arrow and, for a cell and Wi-Fi fix, a circle of its accuracy. Its handler is LocationHandler.
 */
package ru.yandex.yandexmapkit.overlay.location;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.R;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.CellWifiScanner;
import unnamed.CompassListener;
import unnamed.GpsLocationListener;
import unnamed.LocationHandler;
import unnamed.LocationMarker;
import unnamed.LocationRenderer;
import unnamed.LocationUpdateRunnable;
import unnamed.RadiusLocationItem;

public class MyLocationOverlay extends Overlay {
    private final LocationMarker marker;
    private final RadiusLocationItem accuracy = new RadiusLocationItem();
    private final LocationHandler handler = new LocationHandler(this);
    private final GpsLocationListener gps;
    private final CompassListener compass;
    private final NetworkLocator networkLocator = new NetworkLocator(this);
    private CellWifiScanner scanner;
    private boolean enabled;
    private boolean located;
    /** The accuracy of the last cell and Wi-Fi fix, in map units. */
    private int accuracyUnits;

    public MyLocationOverlay(MapController mapController) {
        super(mapController);
        marker = new LocationMarker(new GeoPoint(),
                mapController.getContext().getResources().getDrawable(R.drawable.ymk_user_location_lbs));
        addOverlayItem(marker);
        addOverlayItem(accuracy);
        setIRender(new LocationRenderer());
        gps = new GpsLocationListener(this);
        compass = new CompassListener(this);
        setVisible(false);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        setVisible(enabled);
        if (enabled) {
            gps.start(this);
            handler.post(new LocationUpdateRunnable(this));
        } else {
            gps.stop();
            compass.disable();
            handler.removeMessages(1);
            if (scanner != null) {
                scanner.stop();
                scanner = null;
            }
        }
        getMapController().notifyRepaint();
    }

    /** Centres the map on the device, once its position is known. */
    public void findMe() {
        if (located) {
            getMapController().setPositionAnimationTo(marker.getGeoPoint());
        }
    }

    public MyLocationItem getMyLocationItem() {
        return marker;
    }

    public Context c() {
        return getMapController().getContext();
    }

    public LocationMarker d() {
        return marker;
    }

    /** A fix came: from GPS, or else from cell and Wi-Fi data. */
    public void a(boolean fromGps) {
        located = true;
        ((MyLocationItem) marker).setNetwork(!fromGps);
    }

    /** Shows the items where the last fix put them. */
    public void e() {
        marker.setVisible(located);
        accuracy.setVisible(located && marker.c());
        accuracy.setGeoPoint(marker.getGeoPoint());
        getMapController().notifyRepaint();
    }

    /** A cell and Wi-Fi fix, with its accuracy in map units. */
    void setNetworkFix(GeoPoint point, int accuracyUnits) {
        marker.setGeoPoint(point);
        this.accuracyUnits = accuracyUnits;
        handler.sendEmptyMessage(5);
    }

    @Override
    public List prepareDraw() {
        accuracy.setRadius((float) (accuracyUnits * Math.pow(2, getMapController().getMapModel().getZoom() - 23)));
        return super.prepareDraw();
    }

    public CompassListener h() {
        return compass;
    }

    public GpsLocationListener i() {
        return gps;
    }

    public NetworkLocator j() {
        return networkLocator;
    }

    public Handler k() {
        return handler;
    }

    /** Drops a cell and Wi-Fi request already waiting, before a new round starts. */
    public static void a(MyLocationOverlay overlay) {
        overlay.handler.removeMessages(1);
    }

    public static CellWifiScanner b(MyLocationOverlay overlay) {
        return overlay.scanner;
    }

    public static void a(MyLocationOverlay overlay, CellWifiScanner scanner) {
        overlay.scanner = scanner;
    }

    public static Context c(MyLocationOverlay overlay) {
        return overlay.c();
    }

    public static Handler d(MyLocationOverlay overlay) {
        return overlay.handler;
    }
}
