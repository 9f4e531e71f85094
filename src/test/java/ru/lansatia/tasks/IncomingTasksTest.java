/*
 * Walks the incoming-tasks screen reached from the notification window while no activity is open.
 * It accepts one task from its row, opens another read-only, accepts the rest with the screen's
 * button, and checks that the screen finishes, a new main screen opens and the server records
 * state 3 for every task.
 */
package ru.lansatia.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.lansatia.notification.NotificationOverlayServiceTest.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.AdditionalInfoActivity;
import ru.lansatia.activity.IncomingTasksActivity;
import ru.lansatia.activity.MainActivity;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class IncomingTasksTest {
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void acceptOneOpenReadOnlyAcceptAllAndTheScreenCloses() throws Exception {
        Host.login(server);
        Host.activities.forEach(Activity::finish); // the courier leaves the app; the window comes over another one
        assertTrue(Host.until(() -> overlay() != null));
        // The show button, not accept, opens the incoming-tasks screen with all tasks still
        // pending.
        overlay().findViewById(R.id.notification_show_button).performClick();
        assertTrue(Host.until(() -> Host.activity(IncomingTasksActivity.class) != null));
        IncomingTasksActivity screen = Host.activity(IncomingTasksActivity.class);
        ListView list = screen.findViewById(R.id.incoming_tasks_list_view);
        assertTrue(Host.until(() -> list.getCount() == 5)); // the day's four tasks and the footer

        // Accepting from a row removes that row and sends state 3 for t101 alone.
        list.getChildAt(0).findViewById(R.id.accept_button).performClick();
        assertTrue(Host.until(() -> list.getCount() == 4 && state("t101") == 3));

        // Clicking the row itself, not its button, opens the task card.
        list.getChildAt(0).performClick();
        assertTrue(Host.until(() -> Host.activity(AdditionalInfoActivity.class) != null));
        AdditionalInfoActivity card = Host.activity(AdditionalInfoActivity.class);
        // The card opened from this screen hides its map button, leaving the space empty, because
        // the task is not yet accepted.
        assertTrue(Host.until(() -> card.findViewById(R.id.additional_activity_map_button).getVisibility() == View.INVISIBLE));
        card.finish(); // back

        Host.reportRunningTask();
        MainActivity left = Host.activity(MainActivity.class);
        screen.findViewById(R.id.incoming_tasks_accept_button).performClick();
        assertTrue(Host.until(() -> screen.isFinishing() && Host.activity(MainActivity.class) != left));
        // The remaining three tasks reach state 3 from the single accept-all click.
        assertTrue(Host.until(() -> state("t102") == 3 && state("t103") == 3 && state("t104") == 3));
    }

    private int state(String id) {
        try {
            // The checked JSONException becomes an AssertionError, so state() can be used inside
            // until() lambdas.
            return server.taskState(id);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
