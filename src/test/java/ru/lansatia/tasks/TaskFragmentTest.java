/*
 * Tests the map side of the tasks tab and the single-task map screen: switching between the two
 * map kits, markers and the task pager following each other, the route line built from stored
 * legs, zoom, centring, traffic, the compass, call, SMS and route actions from a page, and screens
 * that are recreated or restored. setUp puts t101 to t103 in progress so they form the route and
 * gives the courier a fix at ME. openMap() logs in, swaps to the map and waits for all four pages.
 * The remaining helpers tap the map, read private fields by reflection and turn coordinates into
 * "%.4f,%.4f" strings so positions can be compared as text.
 */
package ru.lansatia.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.MainActivity;
import ru.lansatia.activity.MapActivity;
import ru.lansatia.adapters.TaskPagerAdapter;
import ru.lansatia.db.table.distancematrix.DistanceMatrixCursor;
import ru.lansatia.db.table.distancematrix.DistanceMatrixDao;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceRepository;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionLegArrayList;
import ru.lansatia.dto.direction.DirectionLegDto;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.dto.direction.DirectionRouteDto;
import ru.lansatia.dto.direction.DirectionStepArrayList;
import ru.lansatia.dto.direction.DirectionStepDto;
import ru.lansatia.location.DialogHolderFragment;
import ru.lansatia.location.provider.LocationUpdater;
import ru.lansatia.map.MapFragment;
import ru.lansatia.map.TaskMarkerLayer;
import ru.lansatia.map.google.TaskMapFragment;
import ru.lansatia.util.LocationPrefs;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import standin.CompanyServer;
import standin.DirectionsServer;
import unnamed.MapPoint;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ContentObservers.class)
public class TaskFragmentTest {
    /** The courier, and tasks t101, t102, t103 of the server's data. */
    private static final double[] ME = {54.1930, 37.6170};
    private static final double[] T101 = {54.2001, 37.6205};
    private static final double[] T102 = {54.1850, 37.6010};
    private static final double[] T103 = {54.1905, 37.6420};
    private Application app;
    private CompanyServer server;
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
        directions = DirectionsServer.start(8090);
        // t101..t103 are in progress, so they are on the route; t104 is new.
        for (String id : new String[]{"t101", "t102", "t103"}) {
            // Only t101 to t103 are set to state 3; t104 keeps its server state.
            server.putTask(server.task(id).put("state", new JSONArray("[3]")));
        }
        // Every test starts with the courier's fix at ME, so route and framing code have a current
        // position.
        fix(ME);
    }

    @After
    public void tearDown() {
        server.stop();
        directions.stop();
    }

    @Test
    public void theSwitcherPutsTheOtherMapWithTheTasksAndKeepsTheChoice() throws Exception {
        MainActivity main = openMap();
        // With no saved choice, the map fragment shows the Yandex MapView.
        assertTrue(map(main).getView() instanceof MapView);
        main.findViewById(R.id.map_type_switcher).performClick();
        // Waits for the switched map to be of that view class and to hold at least four markers,
        // one per task; more are allowed.
        assertTrue(Host.until(() -> map(main).getView() instanceof com.google.android.gms.maps.c
                && ((List<?>) field(map(main).getView(), "markers")).size() >= 4));
        // The switch is saved as map type 2.
        assertEquals(2, LocationPrefs.getMapType(app));

        main.findViewById(R.id.swap_map_task_button).performClick();
        Host.step();
        // Swapping to the tasks and back must not reset the map, although the switcher then reads
        // unchecked.
        main.findViewById(R.id.swap_map_task_button).performClick();
        Host.step();
        assertFalse(((CheckBox) main.findViewById(R.id.map_type_switcher)).isChecked());
        assertTrue(map(main).getView() instanceof com.google.android.gms.maps.c);

        MapActivity.start(main, "t101");
        assertTrue(Host.until(() -> Host.activity(MapActivity.class) != null));
        MapActivity one = Host.activity(MapActivity.class);
        // The map screen opened afterwards starts with the saved map type.
        assertTrue(map(one).getView() instanceof com.google.android.gms.maps.c);
        one.findViewById(R.id.map_type_switcher).performClick();
        Host.step();
        assertTrue(map(one).getView() instanceof MapView);
        // Switching on the map screen saves type 1, so the choice is shared between screens.
        assertEquals(1, LocationPrefs.getMapType(app));
    }

    @Test
    public void theListShowsLoadingWhileTheRouteIsWorkedOut() throws Exception {
        MainActivity main = Host.login(server);
        // The refresh button may not exist until the tab is laid out, so the null check comes
        // first.
        assertTrue(Host.until(() -> main.findViewById(R.id.delivering_info_refresh_button) != null
                && main.findViewById(R.id.delivering_info_refresh_button).getVisibility() == View.VISIBLE));
        main.findViewById(R.id.delivering_info_refresh_button).performClick();
        // Straight after the click, the button gives way to the progress bar without waiting for
        // any step.
        assertEquals(View.VISIBLE, main.findViewById(R.id.delivering_info_progress_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.delivering_info_refresh_button).getVisibility());
        assertTrue(Host.until(() -> {
            // Feeding a fix on every poll keeps a live position while the route is worked out, so
            // the loading state can end.
            fix(ME); // the phone has a live fix while the route is worked out
            return main.findViewById(R.id.delivering_info_refresh_button).getVisibility() == View.VISIBLE
                    && main.findViewById(R.id.delivering_info_progress_bar).getVisibility() == View.GONE;
        }));
    }

    @Test
    public void tappingAMarkerTurnsThePagerToItsTasksAndThePagerSelectsTheMarker() throws Exception {
        MainActivity main = openMap();
        MapController controller = ((MapView) map(main).getView()).getMapController();
        View info = main.findViewById(R.id.map_task_info_fragment);
        ViewPager pager = (ViewPager) main.findViewById(R.id.map_info_fragment_pager);

        tapMarker(main, T103);
        // Tapping T103's marker opens the info panel and turns the pager to t103's page.
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("t103", pageTask(pager));

        pager.setCurrentItem(page(pager, "t101"));
        // Turning the pager to t101 centres the map on it; at four decimals the centre reads
        // "54.2001,37.6205".
        assertTrue(Host.until(() -> centre(controller).equals(String.format(Locale.US, "%.4f,%.4f", T101[0], T101[1]))));

        // The selected marker is made anew; clearing the selection still unselects what shows.
        TaskMarkerLayer layer = (TaskMarkerLayer) field(map(main), "taskLayer");
        // Adds t101's marker again, so the layer holds a newly made item for the selected task;
        // its drawable is taken after that.
        layer.addMarker(layer.findByTaskId("t101"));
        Drawable selected = layer.findItem(new LatLngSerializable(T101[0], T101[1])).getDrawable();
        // A tap at (2, 2), near the corner of the map, clears the selection and hides the info
        // panel.
        tap(map(main).getView(), 2, 2);
        assertEquals(View.GONE, info.getVisibility());
        // The item's drawable must be replaced, meaning the newly made marker is shown unselected
        // too.
        assertNotSame(selected, layer.findItem(new LatLngSerializable(T101[0], T101[1])).getDrawable());
    }

    @Test
    public void theRouteLineFollowsTheStoredLegsAndOnlyTheSelectedTasksOnce() throws Exception {
        double[] bend1 = {54.1990, 37.6150};
        double[] bend2 = {54.1900, 37.6100};
        double[] bend3 = {54.1870, 37.6300};
        // Each stored leg is one step from a start point with its own encoded polyline; the first
        // has an empty from-task and starts at ME.
        storeLeg("", "t101", ME, "gqwiIgardFod@nK{Eka@");
        storeLeg("t101", "t102", T101, "s}xiIcwrdFb~@r`Af^fw@");
        storeLeg("t102", "t103", T102, "g_viIg}ndFoKgtD{T_jA");
        // Map type 2 is stored in the app's preferences before the screen opens, because routeLine
        // reads that map's private fields.
        app.getSharedPreferences("storage_lansatia", 0).edit().putInt("map_type", 2).commit();
        MainActivity main = openMap();
        View map = map(main).getView();
        // The expected line is the three legs' points in route order, four per leg, each leg
        // beginning with the start point given to storeLeg.
        String whole = points(ME, ME, bend1, T101, T101, T101, bend2, T102, T102, T102, bend3, T103);
        assertTrue(Host.until(() -> whole.equals(routeLine(map))));

        ViewPager pager = (ViewPager) main.findViewById(R.id.map_info_fragment_pager);
        pager.setCurrentItem(page(pager, "t102"));
        // With t102 selected, only the leg from t101 to t102 is drawn.
        assertEquals(points(T101, T101, bend2, T102), routeLine(map));

        tap(map, 2, 2);
        // Clearing the selection with a tap draws the whole route again.
        assertEquals(whole, routeLine(map));
    }

    @Test
    public void theButtonsZoomAndCentreOnMeAfterTheMapShowedTasksAndMe() throws Exception {
        MainActivity main = openMap();
        MapController controller = ((MapView) map(main).getView()).getMapController();
        for (double[] point : new double[][]{ME, T101, T102, T103}) {
            ScreenPoint at = controller.getScreenPoint(new GeoPoint(point[0], point[1]));
            // Each of ME and the three route tasks must fall strictly inside the screen, so the
            // first framing fits them all.
            assertTrue(at.getX() > 0 && at.getX() < controller.getWidth() && at.getY() > 0 && at.getY() < controller.getHeight());
        }
        int zoom = controller.getMapModel().getZoom();
        main.findViewById(R.id.map_zoom_plus).performClick();
        assertEquals(zoom + 1, controller.getMapModel().getZoom());
        main.findViewById(R.id.map_zoom_minus).performClick();
        main.findViewById(R.id.map_zoom_minus).performClick();
        // One plus and two minuses from zoom z leave z−1; for example 14 goes to 15 and then to
        // 13.
        assertEquals(zoom - 1, controller.getMapModel().getZoom());
        main.findViewById(R.id.self_location).performClick();
        // The self-location button centres the map on ME, which reads "54.1930,37.6170".
        assertEquals(String.format(Locale.US, "%.4f,%.4f", ME[0], ME[1]), centre(controller));
    }

    @Test
    public void theTrafficSwitchIsSavedAndShownOnTheNextMap() throws Exception {
        MainActivity main = openMap();
        main.findViewById(R.id.map_traffic_jams).performClick();
        // The traffic switch shows the jams layer at once and saves the choice.
        assertTrue(((MapView) map(main).getView()).getMapController().jams.isVisible());
        assertTrue(LocationPrefs.getTrafficJamsShown(app));

        MapActivity.start(main, "t101");
        assertTrue(Host.until(() -> Host.activity(MapActivity.class) != null));
        MapActivity one = Host.activity(MapActivity.class);
        // The next map screen reads the saved choice into both its checkbox and its jams layer.
        assertTrue(((CheckBox) one.findViewById(R.id.map_traffic_jams)).isChecked());
        assertTrue(((MapView) map(one).getView()).getMapController().jams.isVisible());
    }

    @Test
    public void theCompassTurnsTheOwnPositionArrow() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before the map opens, so the screen can find it and
        // register for its events.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        app.getSharedPreferences("storage_lansatia", 0).edit().putInt("map_type", 2).commit();
        MainActivity main = openMap();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(compass).setValues(new float[]{90, 0, 0}).setTimestamp(1).build());
        // A compass reading of 90 in the first value turns the own-position arrow to 90 degrees,
        // held in destinationMarker's rotation field.
        assertEquals(90f, (float) field(field(map(main), "destinationMarker"), "rotation"), 0);
    }

    @Test
    public void theMapOfOneTaskShowsItsPageAndFitsItWithMe() throws Exception {
        MainActivity main = Host.login(server);
        MapActivity.start(main, "t103");
        assertTrue(Host.until(() -> Host.activity(MapActivity.class) != null));
        MapActivity one = Host.activity(MapActivity.class);
        ViewPager pager = (ViewPager) one.findViewById(R.id.map_info_fragment_pager);
        // All four tasks get pages, not only t103.
        assertTrue(Host.until(() -> pager.getAdapter().getCount() == 4));
        fix(ME);
        // The fix given after the pages exist lets the screen settle on t103's page.
        assertTrue(Host.until(() -> "t103".equals(pageTask(pager))));
        MapController controller = ((MapView) map(one).getView()).getMapController();
        // The map centres halfway between ME and T103; the longitude, for example, is
        // (37.6170+37.6420)/2 = 37.6295.
        assertEquals(String.format(Locale.US, "%.4f,%.4f", (ME[0] + T103[0]) / 2, (ME[1] + T103[1]) / 2), centre(controller));
    }

    @Test
    public void aTasksPageCallsTextsAndRoutesFromHere() throws Exception {
        MainActivity main = openMap();
        ViewPager pager = (ViewPager) main.findViewById(R.id.map_info_fragment_pager);
        tapMarker(main, T101); // t101 has one number
        View row = pageRow(pager, "Доставка 101");

        row.findViewById(R.id.map_task_list_item_call_button).performClick();
        // t101's single number is dialled directly, with no chooser.
        assertEquals("tel:+79101000101", shadowOf(app).getNextStartedActivity().getDataString());
        row.findViewById(R.id.map_task_list_item_sms_button).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("sms:+79101000101", sms.getDataString());
        // The SMS is addressed to the same number and mentions the task's number.
        assertTrue(sms.getStringExtra("sms_body").contains("101"));

        row.findViewById(R.id.map_task_list_item_route_button).performClick();
        Host.step(); // the one-shot location service starts
        // Idling the main looper before and after the fix lets the one-shot service register and
        // then deliver that position.
        shadowOf(Looper.getMainLooper()).idle();
        fix(ME);
        shadowOf(Looper.getMainLooper()).idle();
        // The route intent starts at the fix and ends at T101; %f gives six decimals, as the URL
        // is expected to have.
        assertEquals(String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", ME[0], ME[1], T101[0], T101[1]),
                shadowOf(app).getNextStartedActivity().getDataString());

        tapMarker(main, T102); // two numbers: the courier picks one
        pageRow(pager, "Доставка 102").findViewById(R.id.map_task_list_item_call_button).performClick();
        // t102 has two numbers, so a chooser opens; item 1 is the second number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:+74872000102", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTurnedScreenKeepsTheMapAndItsPages() throws Exception {
        Host.login(server);
        // Map type 2 is stored after login, so the screen built below opens on that map.
        app.getSharedPreferences("storage_lansatia", 0).edit().putInt("map_type", 2).commit();
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        turned.get().findViewById(R.id.swap_map_task_button).performClick();
        assertTrue(Host.until(() -> turned.get().findViewById(R.id.map_info_fragment_pager) != null));
        turned.recreate();
        MainActivity main = turned.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.map_info_fragment_pager);
        assertTrue(Host.until(() -> pager.getAdapter().getCount() == 4));
        // After the turn, the swap button still reads the tasks label, showing that the map is
        // still the side on screen.
        assertEquals(app.getString(R.string.swap_button_tasks_text),
                text(main.findViewById(R.id.swap_map_task_button), R.id.button_with_icon_text));
        // The process ends behind the screen; Android makes the screen anew from its saved state.
        Bundle state = new Bundle();
        // The state is saved and the screen is torn down fully, so the screen built from the
        // bundle starts from saved state only.
        turned.saveInstanceState(state).pause().stop().destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        Host.step();
        for (Fragment page : restored.getFragmentManager().getFragments()) {
            if (page instanceof TaskDetailFragment) {
                // Each restored page fragment must fill its list again rather than come back
                // empty.
                assertTrue(Host.until(() -> ((ListView) page.getView()).getCount() > 0));
            }
        }
    }

    private long prediction(String taskId) {
        // loadInBackground runs the loader's query synchronously on the test thread.
        TasksDistanceCursor row = TasksDistanceCursor.fromCursor(
                new TasksDistanceRepository().createLoaderByServerId(app, taskId).loadInBackground());
        // 0 stands for no row yet, which the until() poll keeps waiting past.
        long time = row.moveToFirst() ? row.getPredictionTime() : 0;
        row.close();
        return time;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tasksAtOnePointShareAMarkerAndAPage() throws Exception {
        // t105 is placed at t101's exact point and has no phones.
        server.putTask(server.task("t104").put("id", "t105").put("taskNumber", "105")
                .put("gpsLat", T101[0]).put("gpsLong", T101[1]).put("phones", new JSONArray()));
        MainActivity main = openMap();
        // Five tasks give four layer items, because t101 and t105 share one.
        assertEquals(4, ((List<?>) field(field(map(main), "taskLayer"), "items")).size());
        ViewPager pager = (ViewPager) main.findViewById(R.id.map_info_fragment_pager);
        // One marker tap brings up a single page listing both tasks.
        tapMarker(main, T101);
        pageRow(pager, "Доставка 101");
        pageRow(pager, "Задание 105").findViewById(R.id.map_task_list_item_call_button).performClick();
        // A task with no phone numbers shows a toast instead of dialling.
        assertEquals(app.getString(R.string.there_is_no_avalable_phones_numbers), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedPagesSmsTellsItsOwnTasksTimeLeft() throws Exception {
        server.putTask(server.task("t104").put("id", "t105").put("taskNumber", "105")
                .put("gpsLat", T101[0]).put("gpsLong", T101[1]));
        MainActivity main = openMap();
        // Only route tasks get a prediction, so t101's SMS can give a time while t105's cannot.
        assertTrue(Host.until(() -> prediction("t101") > 0)); // t101 is on the route, t105 is not
        ViewPager pager = (ViewPager) main.findViewById(R.id.map_info_fragment_pager);
        // The page is found by position through the adapter, which points at t101 and t105
        // together.
        pager.setCurrentItem(((TaskPagerAdapter) pager.getAdapter()).findPositionOf(new LatLngSerializable(T101[0], T101[1])));
        Host.step();
        ListView list = null;
        for (Fragment page : main.getFragmentManager().getFragments()) {
            // The page whose list holds two rows is the shared page.
            if (page instanceof TaskDetailFragment && ((ListView) page.getView()).getCount() == 2) {
                list = (ListView) page.getView();
            }
        }
        // Each row's text is its own task's, the page having bound both rows before the taps.
        View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list)};
        for (View row : rows) {
            row.findViewById(R.id.map_task_list_item_sms_button).performClick();
            String body = shadowOf(app).getNextStartedActivity().getStringExtra("sms_body");
            // The route task's text gives hours only when needed, for example "через 1 ч 5 мин."
            // or "через 12 мин."; t105's text has no time.
            assertTrue(body, text(row, R.id.map_task_list_item_title).equals("Задание 105")
                    ? body.equals("Здравствуйте! Курьер везёт ваш заказ 105.")
                    : body.matches("Здравствуйте! Курьер с заказом 101 будет у вас через (\\d+ ч )?\\d+ мин\\."));
        }
    }

    @Test
    public void theMapAsksTheRouteFromHereToTheFirstTaskOfItsRoute() throws Exception {
        openMap();
        // The table is re-read on every poll and closed after each scan.
        assertTrue(Host.until(() -> {
            DistanceMatrixCursor rows = DistanceMatrixCursor.wrap(new DistanceMatrixDao().query(app.getContentResolver()));
            boolean found = false;
            while (rows.moveToNext()) {
                // |= keeps scanning every row, looking for one from an empty from-task to t104
                // with status 0.
                found |= rows.getFromTask().isEmpty() && rows.getToTask().equals("t104") && rows.getStatus() == 0;
            }
            rows.close();
            return found;
        }));
    }

    @Test
    public void aTurnedMapScreenComesBackWithItsMapAndNoEmptyErrorDialog() throws Exception {
        Host.login(server);
        Intent intent = new Intent(app, MapActivity.class).putExtra("EXTRA_TASK_ID", "t101");
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, intent).setup();
        // Shown under LocationUpdater's tag, as the screen does with its own error dialog.
        DialogHolderFragment error = new DialogHolderFragment(); // as the screen shows Play services' error
        error.setDialog(new AlertDialog.Builder(screen.get()).setMessage("Play services").create());
        error.show(screen.get().getFragmentManager(), LocationUpdater.tag);
        // The dialog fragment is attached before the recreate, so it is one of the fragments
        // restored.
        screen.get().getFragmentManager().executePendingTransactions();
        screen.recreate();
        Host.step();
        assertTrue(map(screen.get()).getView() instanceof MapView);
        // The restored fragment comes back with no dialog, so nothing empty is shown.
        assertNull(((DialogFragment) screen.get().getFragmentManager().findFragmentByTag(LocationUpdater.tag)).getDialog());

        // A map that Android makes anew on its own still has the kit's key.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // MapFragment.create on a plain Activity, with nothing set up by the app's own screens.
        MapFragment yandex = MapFragment.create(other.get());
        yandex.setTrafficShown(false);
        other.get().getFragmentManager().beginTransaction().add(android.R.id.content, yandex, "map").commitNow();
        other.recreate();
        MapView map = (MapView) other.get().getFragmentManager().findFragmentByTag("map").getView();
        // After the recreate, the Yandex map's downloader must give back the yandexmaps_api_key
        // string.
        assertEquals(app.getString(R.string.yandexmaps_api_key), map.getMapController().getDownloader().h());
    }

    @Test
    public void theGoogleMapWithNoTaskOnTheRouteWaitsForMeToFrameTheMap() throws Exception {
        for (String id : new String[]{"t101", "t102", "t103", "t104"}) {
            // State 4 on all four tasks leaves no task on the route.
            server.putTask(server.task(id).put("state", new JSONArray("[4]")));
        }
        Host.login(server);
        TasksDistanceCursor[] tasks = new TasksDistanceCursor[1];
        // The one-element array lets the lambda hand the last query result out of the poll.
        assertTrue(Host.until(() -> (tasks[0] = TasksDistanceCursor.fromCursor(
                new TasksDistanceRepository().query(app.getContentResolver()))).getCount() == 4));
        // Only created and started, so the fragment is added and given the distances before the
        // screen resumes.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start();
        TaskMapFragment google = new TaskMapFragment();
        google.setTrafficShown(false);
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, google).commitNow();
        google.showDistance(tasks[0]);
        screen.resume().visible();

        // The destination set after resume is what the map frames, there being no route to fit.
        google.setDestination(new LatLngSerializable(ME[0], ME[1]));
        Host.step();
        // Both centres are compared as four-decimal strings, which absorbs small floating-point
        // differences.
        LatLng centre = ((com.google.android.gms.maps.c) google.getView()).c();
        assertEquals(String.format(Locale.US, "%.4f,%.4f", ME[0], ME[1]), String.format(Locale.US, "%.4f,%.4f", centre.latitude, centre.longitude));
    }

    /** Logs in, swaps the tasks tab to its map and waits for the tasks on it and the first fix. */
    private MainActivity openMap() throws Exception {
        MainActivity main = Host.login(server);
        // Swaps the tasks tab to its map; the pager appears only after that.
        main.findViewById(R.id.swap_map_task_button).performClick();
        assertTrue(Host.until(() -> main.findViewById(R.id.map_info_fragment_pager) != null
                && ((ViewPager) main.findViewById(R.id.map_info_fragment_pager)).getAdapter().getCount() == 4));
        // The fix comes after the pages exist, and the step lets the map react to it.
        fix(ME);
        Host.step();
        return main;
    }

    /** A GPS fix as the device gets it. */
    private void fix(double[] point) {
        Host.fix(point[0], point[1], 10, 0);
    }

    private static Fragment map(Activity activity) {
        // The same id holds the map fragment on both the main screen and the map screen.
        return activity.getFragmentManager().findFragmentById(R.id.map_activity_map_layout);
    }

    /** The screen shows the map as it is now, then a finger taps it there. */
    private static void tap(View view, float x, float y) throws Exception {
        // Drawing into a bitmap of the view's size lays out the map's current state before the
        // touch; the view needs a non-zero size, or createBitmap throws.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // A Yandex MapView takes touches on its first child, so the events go there.
        View target = view instanceof MapView ? ((MapView) view).getChildAt(0) : view;
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point make a tap, not a drag.
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.step();
    }

    private static void tapMarker(Activity activity, double[] point) throws Exception {
        MapView map = (MapView) map(activity).getView();
        // Turns the task's position into the screen point where its marker is drawn.
        ScreenPoint at = map.getMapController().getScreenPoint(new GeoPoint(point[0], point[1]));
        tap(map, at.getX(), at.getY());
    }

    private static String centre(MapController controller) {
        // Takes the map model's centre coordinates and turns them back into latitude and
        // longitude.
        GeoPoint centre = CoordConversion.toLL(new MapPoint(controller.getMapModel().getX(), controller.getMapModel().getY()));
        return String.format(Locale.US, "%.4f,%.4f", centre.getLat(), centre.getLon());
    }

    private static String pageTask(ViewPager pager) {
        // The task id of the cursor behind the pager's current page.
        return ((TaskPagerAdapter) pager.getAdapter()).getCursorAt(pager.getCurrentItem()).getTaskId();
    }

    private static int page(ViewPager pager, String taskId) {
        TaskPagerAdapter adapter = (TaskPagerAdapter) pager.getAdapter();
        int page = 0;
        // Walks the pages from 0 until one belongs to the given task.
        while (!adapter.getCursorAt(page).getTaskId().equals(taskId)) {
            page++;
        }
        return page;
    }

    /** The row with that title among the pages' lists. */
    private static View pageRow(ViewPager pager, String title) throws Exception {
        // Only the pages the pager has as children are searched, and in each only the list rows
        // laid out.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                if (title.contentEquals(((TextView) row.findViewById(R.id.map_task_list_item_title)).getText())) {
                    return row;
                }
            }
        }
        // The message names the title that no page row showed.
        throw new AssertionError(title);
    }

    /** The route as the directions service gives it: one leg of one step, its polyline encoded. */
    private void storeLeg(String from, String to, double[] start, String polyline) {
        // Builds the smallest route the DAO takes: one route of one leg of one step.
        DirectionStepDto step = new DirectionStepDto();
        step.setStartLocationLat(start[0]);
        step.setStartLocationLng(start[1]);
        step.setPolyline(polyline);
        DirectionLegDto leg = new DirectionLegDto();
        leg.setSteps(new DirectionStepArrayList());
        leg.getSteps().add(step);
        DirectionRouteDto route = new DirectionRouteDto();
        route.setLegs(new DirectionLegArrayList());
        route.getLegs().add(leg);
        DirectionRouteArrayList routes = new DirectionRouteArrayList();
        routes.routes.add(route);
        // Saved as a finished driving leg between the two task ids.
        new DistanceMatrixDao().saveDistance(app.getContentResolver(), from, to, "driving", DistanceMatrixCursor.STATUS_DONE, routes);
    }

    private static String points(double[]... points) {
        List<String> list = new ArrayList<>();
        for (double[] point : points) {
            // Uses the same format as routeLine, so the two lists compare as strings such as
            // "[54.1930,37.6170, …]".
            list.add(String.format(Locale.US, "%.4f,%.4f", point[0], point[1]));
        }
        return list.toString();
    }

    /** The points of the route line the Play-services map shows. */
    @SuppressWarnings("unchecked")
    private static String routeLine(View map) {
        List<String> list = new ArrayList<>();
        // Joins the points of every drawn polyline into one list in drawing order.
        for (Object line : (List<Object>) field(map, "polylines")) {
            for (LatLng point : (List<LatLng>) field(line, "points")) {
                list.add(String.format(Locale.US, "%.4f,%.4f", point.latitude, point.longitude));
            }
        }
        return list.toString();
    }

    private static Object field(Object owner, String name) {
        // Walks up from the runtime class, so a field declared in a superclass is found; the first
        // class that declares the name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (ReflectiveOperationException e) {
                // declared higher up
            }
        }
        // No class in the chain declares a field by that name.
        throw new AssertionError(name);
    }
}
