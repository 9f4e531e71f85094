/*
 * Drives the courier's task list in MainActivity under Robolectric against two servers on fixed
 * ports. CompanyServer holds the tasks and records any order sent back, and DirectionsServer
 * answers the route requests behind optimising. Before each test both servers start, t101–t103 get
 * state 3, t104 gets state 5 and the phone gets a GPS fix. After each test both servers stop, so
 * the ports are free for the next one. Tests read the list back through rows and numbers, which
 * build every adapter item and flatten its visible texts, and they drag rows by pressing a row's
 * handle with touch.
 */
package ru.lansatia.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.MainActivity;
import standin.CompanyServer;
import standin.DirectionsServer;

/**
 * The qualifiers fix the screen at 360 by 760 dp, which fixes where rows and handles lie for
 * touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ContentObservers.class, qualifiers = "w360dp-h760dp")
public class TasksListTest {
    private CompanyServer server;
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        server = CompanyServer.start(CompanyServer.PORT);
        directions = DirectionsServer.start(DirectionsServer.PORT);
        // A state is stored as a one-element JSON array. State 3 puts t101–t103 under the first
        // header, and state 5 puts t104 under "Завершённые", as daysTasksShowUnderTheirHeaders
        // checks.
        setState(3, "t101", "t102", "t103");
        setState(5, "t104");
        // optimiseSendsTheRouteOrder's nearest-next order is reckoned from this fix; the
        // chained-requests test moves it before logging in.
        standAt(Host.start(), 54.193, 37.617);
    }

    @After
    public void tearDown() {
        server.stop();
        directions.stop();
    }

    /** The courier's phone has a fix at this place (the company's warehouse by default). */
    public static void standAt(Application app, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's LocationManager shadow holds the fix as the last known GPS location,
        // stamped now and with 10 m accuracy, without any provider running.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void setState(int state, String... ids) throws Exception {
        for (String id : ids) {
            // server.task(id) gives the stored task JSON, which is changed in place and stored
            // back whole.
            server.putTask(server.task(id).put("state", new JSONArray().put(state)));
        }
    }

    /** Each row of the task list as its shown texts. */
    public static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.list_tasks);
        List<String> rows = new ArrayList<>();
        // Header rows are adapter items and stay in the count; footer views take the last places
        // of the count and are cut off.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // getView with no convertView builds a fresh row for each position, so rows scrolled
            // off screen are read as well.
            rows.add(texts(list.getAdapter().getView(i, null, list), new StringBuilder()).toString().trim());
        }
        return rows;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Each shown TextView adds its text and one blank, in depth-first order.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        // The condition fails at once for a view that is not VISIBLE, so a hidden group's children
        // add nothing either.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The task numbers in the list's order, "-" for a header. */
    private static String numbers(MainActivity main) {
        StringBuilder numbers = new StringBuilder();
        for (String row : rows(main)) {
            String[] words = row.split("\\s+");
            // A row counts only when its second word is all digits: "Доставка 101 …" gives 101,
            // while "В работе" (second word "работе") and the one-word "Завершённые" each give
            // "-".
            numbers.append(words.length > 1 && words[1].matches("\\d+") ? words[1] : "-").append(' ');
        }
        return numbers.toString().trim();
    }

    /** A touch on the list at the middle of the drag handle of the row shown as the list's child. */
    private static void touch(ListView list, int action, int child) {
        // The child index counts the list's attached views, not adapter positions. With the list
        // at its top, child 0 is the "В работе" header and child 1 is the row for 101.
        View handle = list.getChildAt(child).findViewById(R.id.dragger_image);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // MotionEvent coordinates are relative to the list, so the handle's window position minus
        // the list's, plus half the handle's size, is the handle's centre; down and event times
        // are both 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                at[0] - origin[0] + handle.getWidth() / 2f, at[1] - origin[1] + handle.getHeight() / 2f, 0));
    }

    @Test
    public void daysTasksShowUnderTheirHeaders() throws Exception {
        MainActivity main = Host.login(server);
        // There are six rows: two headers, 101–103 in work and the finished 104.
        assertTrue(Host.until(() -> rows(main).size() == 6));
        List<String> rows = rows(main);
        assertEquals("В работе", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Доставка  101  Тула, ул. Ленина, 45  10:00-12:00"));
        assertEquals("Завершённые", rows.get(4));
        assertEquals("- 101 102 103 - 104", numbers(main));
        assertEquals(View.GONE, main.findViewById(R.id.list_empty_text).getVisibility());
    }

    @Test
    public void dayWithoutTasksShowsTheEmptyText() throws Exception {
        for (String id : new String[]{"t101", "t102", "t103", "t104"}) {
            server.removeTask(id);
        }
        MainActivity main = Host.login(server);
        TextView empty = main.findViewById(R.id.list_empty_text);
        assertTrue(Host.until(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("На сегодня заданий нет", empty.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.list_tasks).getVisibility());
    }

    @Test
    public void refreshReloadsTheTasksFromTheServer() throws Exception {
        MainActivity main = Host.login(server);
        assertTrue(Host.until(() -> rows(main).size() == 6));
        // A copy of t102 is stored as t105, number 105, order 5, and t101 is removed; only the
        // refresh click brings both changes into the list.
        server.putTask(server.task("t102").put("id", "t105").put("taskNumber", "105").put("order", 5));
        server.removeTask("t101");
        main.findViewById(R.id.delivering_info_refresh_button).performClick();
        assertTrue(Host.until(() -> numbers(main).equals("- 102 103 105 - 104")));
    }

    @Test
    public void draggingARowByItsHandleSendsTheNewOrder() throws Exception {
        MainActivity main = Host.login(server);
        assertTrue(Host.until(() -> rows(main).size() == 6));
        ListView list = main.findViewById(R.id.list_tasks);
        // The wait's result goes unchecked, so a timeout here shows only in the assertions after
        // the drag.
        Host.until(() -> main.findViewById(R.id.delivering_info_optimize_button).isEnabled()); // the route is worked out first
        // Pressing 101's handle and releasing it over child 3 (103) drops 101 after 103. The
        // finished t104 keeps the last place in the order that is sent.
        touch(list, MotionEvent.ACTION_DOWN, 1);
        touch(list, MotionEvent.ACTION_MOVE, 3);
        touch(list, MotionEvent.ACTION_UP, 3);
        assertTrue(Host.until(() -> numbers(main).equals("- 102 103 101 - 104")));
        assertTrue(Host.until(() -> !server.order().isEmpty()));
        assertEquals(List.of("t102", "t103", "t101", "t104"), server.order());
    }

    @Test
    public void optimiseSendsTheRouteOrder() throws Exception {
        MainActivity main = Host.login(server);
        View optimize = main.findViewById(R.id.delivering_info_optimize_button);
        assertTrue(Host.until(optimize::isEnabled));
        optimize.performClick();
        // From the warehouse the nearest stop comes next: 101, then 103, then 102.
        assertTrue(Host.until(() -> !server.order().isEmpty()));
        // The finished t104 follows the three optimised stops.
        assertEquals(List.of("t101", "t103", "t102", "t104"), server.order());
        assertTrue(Host.until(() -> numbers(main).equals("- 101 103 102 - 104")));
    }

    @Test
    public void optimiseWithTheDirectionsServiceDownSaysSo() throws Exception {
        MainActivity main = Host.login(server);
        View optimize = main.findViewById(R.id.delivering_info_optimize_button);
        assertTrue(Host.until(optimize::isEnabled));
        // Stopping the server only after the button is enabled makes the failure hit the optimise
        // request itself.
        directions.stop();
        optimize.performClick();
        String message = main.getString(R.string.direction_error_unknown);
        assertTrue(Host.until(() -> message.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.until(() -> main.findViewById(R.id.delivering_info_refresh_button).getVisibility() == View.VISIBLE));
        // A failed route sends no order at all.
        assertTrue(server.order().isEmpty());
    }

    @Test
    public void optimiseOverSeveralDirectionsRequestsChainsTheirRoutes() throws Exception {
        // More stops than one request takes: a row of twelve in the south of the town, each with one due north.
        for (String id : new String[]{"t101", "t102", "t103"}) {
            server.removeTask(id);
        }
        for (int i = 0; i < 24; i++) {
            // Each copy of t104 gets state 3, so all 24 are in work. Even i lie at latitude 54.15
            // and odd i at 54.30, and each pair shares a longitude: i = 0,1 at 37.55, i = 2,3 at
            // 37.554, up to i = 22,23 at 37.594.
            server.putTask(server.task("t104").put("id", "t" + (200 + i)).put("taskNumber", String.valueOf(200 + i))
                    .put("state", new JSONArray().put(3)).put("gpsLat", i % 2 == 0 ? 54.15 : 54.30).put("gpsLong", 37.55 + (i - i % 2) * 0.002));
        }
        // The courier stands on t200's spot, so the southern row is walked eastwards from its
        // first stop.
        standAt(RuntimeEnvironment.getApplication(), 54.15, 37.55);
        MainActivity main = Host.login(server);
        View optimize = main.findViewById(R.id.delivering_info_optimize_button);
        assertTrue(Host.until(optimize::isEnabled));
        optimize.performClick();
        // The southern stops eastwards from the courier, then the northern ones from the last of them.
        List<String> order = new ArrayList<>();
        // The expected order is t200, t202 … t222, then t223, t221 … t201 back west, then t104,
        // which stays last with its state 5.
        for (int i = 0; i < 24; i += 2) {
            order.add("t" + (200 + i));
        }
        for (int i = 23; i > 0; i -= 2) {
            order.add("t" + (200 + i));
        }
        order.add("t104");
        assertTrue(Host.until(() -> !server.order().isEmpty()));
        assertEquals(order, server.order());
    }
}
