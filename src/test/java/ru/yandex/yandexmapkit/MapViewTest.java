package ru.yandex.yandexmapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import standin.MapServer;
import unnamed.TileHeader;

/**
 * The map kit as the map screen's Yandex provider joins it: a MapView in an activity, centred
 * and zoomed as the screen does, talking to the map servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
    private static final GeoPoint TULA = new GeoPoint(54.1931, 37.6177);
    private static final GeoPoint KREMLIN = new GeoPoint(54.1962, 37.6168);
    private static final int EMPTY_TILE = 0xFFE0E0E0;
    private static final int MARKER = 0xFF005ADC;

    private MapServer server;
    private Activity activity;
    private MapView mapView;
    private MapController controller;

    @Before
    public void setUp() throws Exception {
        server = MapServer.start(MapServer.PORT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity, "key");
        activity.setContentView(mapView);
        controller = mapView.getMapController();
        controller.setPositionAnimationTo(TULA);
        controller.setZoomToSpan(0.05, 0.05);
        waitFor(this::tilesShown);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tilesCoverTheViewAndFollowPanAndZoom() throws Exception {
        int zoom = controller.getMapModel().getZoom();
        int x = controller.getMapModel().getX();
        drag(-100, -60);
        assertEquals(x + (100 << (23 - zoom)), controller.getMapModel().getX(), 1 << (23 - zoom));
        waitFor(this::tilesShown);
        controller.zoomInButton.performClick();
        assertEquals(zoom + 1, controller.getMapModel().getZoom());
        waitFor(this::tilesShown);
    }

    @Test
    public void zoomButtonsAreDisabledAtTheEnds() {
        while (controller.getMapModel().getZoom() < MapModel.MAX_ZOOM) {
            controller.zoomInButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(controller.zoomInButton.isEnabled());
        assertTrue(controller.zoomOutButton.isEnabled());
        while (controller.getMapModel().getZoom() > MapModel.MIN_ZOOM) {
            controller.zoomOutButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(controller.zoomInButton.isEnabled());
        assertFalse(controller.zoomOutButton.isEnabled());
    }

    @Test
    public void trafficIsShownWhileTheSwitchIsOnWithTheInformerLevel() throws Exception {
        // A point of проспект Ленина, level 5 of 10 (yellow); the city's level is 5.
        GeoPoint road = new GeoPoint(54.1850, 37.6080);
        controller.setJamsVisible(true);
        waitFor(() -> pixel(road) == 0xFFFFCC00 && "5".contentEquals(controller.semaphoreButton.getText()));
        controller.semaphoreButton.performClick();
        waitFor(() -> pixel(road) != 0xFFFFCC00 && "Пробки".contentEquals(controller.semaphoreButton.getText()));
    }

    @Test
    public void aLongPressFindsThePlaceUnderTheFinger() throws Exception {
        ScreenPoint at = controller.getScreenPoint(KREMLIN);
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.getX(), at.getY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.getX(), at.getY(), 0));
        waitFor(() -> balloonText(mapView).startsWith("Тульский кремль\nМенделеевская улица, 2"));
    }

    @Test
    public void myLocationIsDrawnFromAGpsFix() throws Exception {
        controller.getOverlayManager().getMyLocation().setEnabled(true);
        assertNotEquals(MARKER, pixel(KREMLIN));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(KREMLIN.getLat());
        fix.setLongitude(KREMLIN.getLon());
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> pixel(KREMLIN) == MARKER);
    }

    @Test
    public void myLocationComesFromTheCellWhenGpsHasNone() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("25001");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(7701, 10001);
        shadowOf(telephony).setCellLocation(cell);
        controller.getOverlayManager().getMyLocation().setEnabled(true);
        // The cell's position in the servers' data.
        waitFor(() -> pixel(new GeoPoint(54.1935, 37.6180)) == MARKER);
    }

    @Test
    public void theLogoStaysBottomLeft() throws Exception {
        assertEquals(0xFFCC0000, draw().getPixel(34, mapView.getHeight() - 20));
        drag(-80, -80);
        assertEquals(0xFFCC0000, draw().getPixel(34, mapView.getHeight() - 20));
    }

    /** Drags a finger across the map's middle by the given pixels. */
    private void drag(int dx, int dy) {
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 0; step <= 4; step++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE,
                    x + dx * step / 4f, y + dy * step / 4f, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the view's corners show tiles, and the middle of the tile under the map's centre
     * shows the servers' tile for the map's centre and zoom.
     */
    private boolean tilesShown() throws Exception {
        Bitmap view = draw();
        int width = view.getWidth();
        int height = view.getHeight();
        for (int[] corner : new int[][] {{width - 2, 2}, {width - 2, height - 2}, {2, height - 2}}) {
            int colour = view.getPixel(corner[0], corner[1]);
            if (colour == EMPTY_TILE || colour == 0xFFEDE9E1) {
                return false;
            }
        }
        int zoom = controller.getMapModel().getZoom();
        int pixelX = controller.getMapModel().getX() >> (23 - zoom);
        int pixelY = controller.getMapModel().getY() >> (23 - zoom);
        return view.getPixel(width / 2 - pixelX % 128 + 64, height / 2 - pixelY % 128 + 64)
                == serverTileColour(pixelX / 128, pixelY / 128, zoom);
    }

    private static int serverTileColour(int x, int y, int zoom) throws Exception {
        byte[] data;
        try (InputStream in = new URL("http://127.0.0.1:8091/tiles?l=map&x=" + x + "&y=" + y + "&z=" + zoom).openStream()) {
            data = in.readAllBytes();
        }
        int offset = new TileHeader(data).dataOffset;
        return BitmapFactory.decodeByteArray(data, offset, data.length - offset).getPixel(64, 64);
    }

    private int pixel(GeoPoint point) {
        ScreenPoint at = controller.getScreenPoint(point);
        return draw().getPixel((int) at.getX(), (int) at.getY());
    }

    private Bitmap draw() {
        idle();
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static String balloonText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains("\n")) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = balloonText(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    /** Draws and waits, as the screen would, until the condition holds; fails after 15 s. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!idle() || !condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
