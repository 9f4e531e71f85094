/*
 * Checks the arrival predictions for tasks on the route. They must appear in the task list rows,
 * in the header, and on the server as each task's executionDate. setUp puts t101 to t103 in
 * progress so they form the route, places the courier at a fixed point and runs on a 360×760 dp
 * screen. sentArrival() reads back what the app sent.
 */
package ru.lansatia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.MainActivity;
import ru.lansatia.tasks.TasksListTest;
import standin.CompanyServer;
import standin.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ContentObservers.class, qualifiers = "w360dp-h760dp")
public class TaskDistanceViewServiceTest {
    private CompanyServer server;
    private DirectionsServer directions;

    @Before
    public void setUp() throws Exception {
        server = CompanyServer.start(CompanyServer.PORT);
        directions = DirectionsServer.start(DirectionsServer.PORT);
        for (String id : new String[]{"t101", "t102", "t103"}) {
            // State 3 puts t101, t102 and t103 on the route; t104 keeps its server state.
            server.putTask(server.task(id).put("state", new JSONArray().put(3)));
        }
        TasksListTest.standAt(Host.start(), 54.193, 37.617);
    }

    @After
    public void tearDown() {
        server.stop();
        directions.stop();
    }

    /** The arrival sent for the task, or 0 when none is. */
    private long sentArrival(String id) {
        try {
            // optString gives "" when executionDate is absent, which sentArrival turns into 0.
            String date = server.task(id).optString("executionDate");
            // The pattern's Z reads a numeric offset such as +0300, and the result is converted to
            // epoch milliseconds.
            return date.isEmpty() ? 0 : ZonedDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).toInstant().toEpochMilli();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void arrivalPredictionsAreShownAndSent() throws Exception {
        MainActivity main = Host.login(server);
        // Splitting on "прибытие в" gives four pieces when the phrase appears three times, once
        // per route task, as long as it does not end the text.
        assertTrue(Host.until(() -> TasksListTest.rows(main).toString().split("прибытие в").length == 4));
        // t103, the last stop, is waited for, so all three arrivals have been sent before they are
        // compared.
        assertTrue(Host.until(() -> sentArrival("t103") > 0));
        // Legs add up along the route, with the company's 10 minutes at each stop.
        long first = sentArrival("t101");
        // Each gap must exceed the 10-minute stop alone, so it also includes the driving time of
        // the leg.
        assertTrue(sentArrival("t102") - first > 10 * 60000);
        assertTrue(sentArrival("t103") - sentArrival("t102") > 10 * 60000);
        // The header shows when the last task is reached, as its row does.
        List<String> rows = TasksListTest.rows(main);
        String last = ((TextView) main.findViewById(R.id.delivering_info_last_time_value)).getText().toString();
        // The message argument prints both the row and the header time if they disagree.
        assertTrue(rows.get(3) + " / " + last, rows.get(3).contains("прибытие в " + last));
    }
}
