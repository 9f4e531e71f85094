/*
 * Checks the map kit inside the map screen. setUp logs in with three tasks in progress, swaps the
 * tasks tab to the map, and keeps its MapView and controller. Each test reads results by drawing
 * the view into a bitmap and comparing pixels with known colours, with tiles fetched from the map
 * server, or with the screen points of places. waitFor idles the main looper and steps the host
 * until a drawn condition holds, within a real-time limit, since map data keeps arriving after a
 * gesture or click. Model coordinates shifted right by 23 - zoom give pixels, and tiles are read
 * as 128 pixels square.
 */
package ru.lansatia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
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

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.MainActivity;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import standin.CompanyServer;
import standin.MapServer;
import unnamed.TileHeader;
import unnamed.TileManager;

/**
 * The map kit as the map screen's Yandex provider joins it: the tasks tab swapped to its map,
 * fitted to the tasks and the courier, the kit talking to the map servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ContentObservers.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YandexMapTest {
    /** The courier, away from the places below. */
    private static final double[] ME = {54.1980, 37.6350};
    /**
     * The place used for the long press and for the location marker; its screen point comes from
     * the controller.
     */
    private static final GeoPoint KREMLIN = new GeoPoint(54.1962, 37.6168);
    /**
     * tilesShown treats this colour at a corner as not yet covered by a tile.
     */
    private static final int EMPTY_TILE = 0xFFE0E0E0;
    /**
     * The location marker's colour, checked at a place's screen point.
     */
    private static final int MARKER = 0xFF005ADC;

    private Application app;
    private CompanyServer server;
    private MapServer maps;
    private MainActivity main;
    private MapView mapView;
    private MapController controller;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
        maps = MapServer.start(MapServer.PORT);
        // t101..t103 are in progress, so the map fits them.
        for (String id : new String[]{"t101", "t102", "t103"}) {
            server.putTask(server.task(id).put("state", new JSONArray("[3]")));
        }
        main = Host.login(server);
        // Swapping shows the map fragment, whose view is the MapView used throughout.
        main.findViewById(R.id.swap_map_task_button).performClick();
        assertTrue(Host.until(() -> main.getFragmentManager().findFragmentById(R.id.map_activity_map_layout) != null));
        mapView = (MapView) main.getFragmentManager().findFragmentById(R.id.map_activity_map_layout).getView();
        controller = mapView.getMapController();
    }

    @After
    public void tearDown() {
        server.stop();
        maps.stop();
    }

    /** The courier's fix once the tasks are on the map: the screen fits the map to them and the courier. */
    private void located() throws Exception {
        // Four pages in the info pager are awaited before the fix, so the fit covers the loaded
        // tasks as well as the courier.
        assertTrue(Host.until(() -> ((ViewPager) main.findViewById(R.id.map_info_fragment_pager)).getAdapter().getCount() == 4));
        Host.fix(ME[0], ME[1], 10, 0);
        waitFor(this::tilesShown);
    }

    @Test
    public void tilesCoverTheViewAndFollowPanAndZoom() throws Exception {
        located();
        int zoom = controller.getMapModel().getZoom();
        int x = controller.getMapModel().getX();
        // Dragging the content 100 px left moves the centre 100 px east: at zoom 15, for example,
        // X grows by 100 << 8 = 25600 units, within one pixel's worth.
        drag(-100, -60);
        assertEquals(x + (100 << (23 - zoom)), controller.getMapModel().getX(), 1 << (23 - zoom));
        waitFor(this::tilesShown);
        main.findViewById(R.id.map_zoom_plus).performClick();
        // One click raises the zoom by exactly one level.
        assertEquals(zoom + 1, controller.getMapModel().getZoom());
        waitFor(this::tilesShown);

        // Data of any version is kept for a tile of a layer the map doesn't know.
        Tile unknown = new Tile(app, 0L, 0, 0, 1, 99, "x", false, false);
        unknown.t = true;
        unknown.a(new byte[8]);
        // The tile goes straight to the manager's loaded-tile processing, with no fetch from the
        // server.
        TileManager.getInstance().processLoadedTile(unknown, true);
        assertEquals(3, unknown.l);
    }

    @Test
    public void zoomButtonsAreDisabledAtTheEnds() throws Exception {
        // Clicks and steps until the model reaches MAX_ZOOM; there only zoom-in is disabled, and
        // at MIN_ZOOM only zoom-out.
        while (controller.getMapModel().getZoom() < MapModel.MAX_ZOOM) {
            main.findViewById(R.id.map_zoom_plus).performClick();
            Host.step();
        }
        assertFalse(controller.zoomInButton.isEnabled());
        assertTrue(controller.zoomOutButton.isEnabled());
        while (controller.getMapModel().getZoom() > MapModel.MIN_ZOOM) {
            main.findViewById(R.id.map_zoom_minus).performClick();
            Host.step();
        }
        assertTrue(controller.zoomInButton.isEnabled());
        assertFalse(controller.zoomOutButton.isEnabled());
    }

    @Test
    public void trafficIsShownWhileTheSwitchIsOnWithTheInformerLevel() throws Exception {
        located();
        // A point of проспект Ленина, level 5 of 10 (yellow); the city's level is 5.
        GeoPoint road = new GeoPoint(54.1890, 37.6124);
        // The road point must take the traffic colour and the semaphore button must show level 5;
        // switching off must bring back both the map colour and the button's label.
        main.findViewById(R.id.map_traffic_jams).performClick();
        waitFor(() -> pixel(road) == 0xFFFFCC00 && "5".contentEquals(controller.semaphoreButton.getText()));
        main.findViewById(R.id.map_traffic_jams).performClick();
        waitFor(() -> pixel(road) != 0xFFFFCC00 && "Пробки".contentEquals(controller.semaphoreButton.getText()));
    }

    @Test
    public void aLongPressFindsThePlaceUnderTheFinger() throws Exception {
        located();
        ScreenPoint at = controller.getScreenPoint(KREMLIN);
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.getX(), at.getY(), 0));
        // Idling 100 ms past the long-press timeout, with the finger still down, lets the long
        // press fire before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.getX(), at.getY(), 0));
        // The balloon is found as the first text view under the map view whose text has a line
        // break.
        waitFor(() -> balloonText(mapView).startsWith("Тульский кремль\nМенделеевская улица, 2"));
    }

    @Test
    public void myLocationIsDrawnFromAGpsFix() throws Exception {
        located();
        // The marker colour must be absent at the place before the fix, so the later match comes
        // from that fix.
        assertNotEquals(MARKER, pixel(KREMLIN));
        Host.fix(KREMLIN.getLat(), KREMLIN.getLon(), 10, 0);
        waitFor(() -> pixel(KREMLIN) == MARKER);
    }

    @Test
    public void myLocationComesFromTheCellWhenGpsHasNone() throws Exception {
        located();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator and the GSM cell are set on the shadow telephony manager before the kit's
        // location overlay is enabled.
        shadowOf(telephony).setNetworkOperator("25001");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(7701, 10001);
        shadowOf(telephony).setCellLocation(cell);
        // The screen draws the courier from its own fixes and leaves the kit's location off; the
        // kit's own, switched on, finds the cell's position in the servers' data.
        GeoPoint cellPoint = new GeoPoint(54.1935, 37.6180);
        assertNotEquals(MARKER, pixel(cellPoint));
        // The marker appears at the cell's point only after the kit's own location overlay is
        // switched on.
        controller.getOverlayManager().getMyLocation().setEnabled(true);
        waitFor(() -> pixel(cellPoint) == MARKER);
    }

    @Test
    public void theLogoStaysBottomLeft() throws Exception {
        located();
        // The pixel 34 px from the left and 20 px above the bottom must hold the same colour
        // before and after an 80 px drag, so it is drawn with the view rather than the map.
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
        // Five moves at quarter steps, 10 ms apart; for dx = -100 they fall at x, x - 25, x - 50,
        // x - 75 and x - 100, and the up 50 ms after the down ends at x + dx.
        for (int step = 0; step <= 4; step++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE,
                    x + dx * step / 4f, y + dy * step / 4f, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling lets work posted by the gesture run before callers read the model.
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
        // Three corners are tested, top-right, bottom-right and bottom-left; either background
        // colour at one of them means the view is not covered.
        for (int[] corner : new int[][] {{width - 2, 2}, {width - 2, height - 2}, {2, height - 2}}) {
            int colour = view.getPixel(corner[0], corner[1]);
            if (colour == EMPTY_TILE || colour == 0xFFEDE9E1) {
                return false;
            }
        }
        int zoom = controller.getMapModel().getZoom();
        // pixel / 128 is the tile index and pixel % 128 the centre's offset inside that tile.
        int pixelX = controller.getMapModel().getX() >> (23 - zoom);
        int pixelY = controller.getMapModel().getY() >> (23 - zoom);
        // The middle of the centre tile on screen: for width 480 and an offset of 100, 240 - 100 +
        // 64 = 204, the tile's left edge being at 140.
        return view.getPixel(width / 2 - pixelX % 128 + 64, height / 2 - pixelY % 128 + 64)
                == serverTileColour(pixelX / 128, pixelY / 128, zoom);
    }

    private static int serverTileColour(int x, int y, int zoom) throws Exception {
        byte[] data;
        // Fetches the map layer's tile at x, y and zoom from the local map server.
        try (InputStream in = new URL("http://127.0.0.1:8091/tiles?l=map&x=" + x + "&y=" + y + "&z=" + zoom).openStream()) {
            data = in.readAllBytes();
        }
        // The header's dataOffset marks where the image begins; (64, 64) of the decoded image is
        // the middle of a 128-pixel tile.
        int offset = new TileHeader(data).dataOffset;
        return BitmapFactory.decodeByteArray(data, offset, data.length - offset).getPixel(64, 64);
    }

    private int pixel(GeoPoint point) {
        ScreenPoint at = controller.getScreenPoint(point);
        // Screen coordinates are truncated to whole pixels.
        return draw().getPixel((int) at.getX(), (int) at.getY());
    }

    private Bitmap draw() {
        // Idling first lets pending work reach the view before it is drawn at its own size.
        idle();
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean idle() {
        // Returns true only so it can run inside the waitFor loop condition, which idles before
        // every check.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static String balloonText(View view) {
        // Depth-first: the first text view whose text has a line break wins; an empty string means
        // none was found below a child, so the search moves to the next child.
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

    /** Runs the host, drawing, until the condition holds; fails after 15 s. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is real time, not looper time: each round steps the host, checks the deadline
        // and sleeps 50 ms.
        long end = System.currentTimeMillis() + 15000;
        // !idle() is always false, so the loop only idles before calling the condition each time.
        while (!idle() || !condition.call()) {
            Host.step();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
