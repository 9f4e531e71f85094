/*
 * Tests the floating notification window that the app adds through the window manager after a
 * login or a task sync, against a local CompanyServer. Each test starts Host and the server in
 * setUp and stops the server in tearDown. The static helpers overlay() and texts() read the window
 * system's views and their visible text, and other tests reuse them. loginAndAccept() brings all
 * four of the day's tasks to state 3 first, so that a later sync shows only what the test changes
 * on the server.
 */
package ru.lansatia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.networkqueue.QueueHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.IncomingTasksActivity;
import ru.lansatia.network.commands.tasks.GetAllTasksCommand;
import ru.lansatia.view.notification.NotificationChangedSingleTaskView;
import ru.lansatia.view.notification.NotificationTasksView;
import ru.lansatia.view.notification.NotificationView;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationOverlayServiceTest {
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

    /** The floating window shown over other apps, or null. */
    public static NotificationView overlay() {
        // Robolectric's window-manager shadow lists every view added through the window manager,
        // so the notification window can be found even when no activity is open.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first NotificationView found; any other floating views are skipped, and null
        // means no window is showing yet, which the until() polls rely on.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof NotificationView) {
                return (NotificationView) view;
            }
        }
        return null;
    }

    /** The shown texts under the view, each followed by "|". */
    public static String texts(View view) {
        // A TextView ends the recursion with its own text, so nested groups flatten in layout
        // order.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // Checking instanceof inside the loop condition makes a view that is neither text nor
        // group give "", and a group with no children gives "" as well.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // Children that are not VISIBLE add nothing, so hidden labels never match; a group
            // holding visible TextViews "A" and "B" gives "A|B|".
            texts.append(child.getVisibility() == View.VISIBLE ? texts(child) : "");
        }
        return texts.toString();
    }

    /** Logs in and accepts the day's tasks in the window that follows. */
    private void loginAndAccept() throws Exception {
        Host.login(server);
        assertTrue(Host.until(() -> overlay() != null));
        overlay().findViewById(R.id.notification_accept_button).performClick();
        assertTrue(Host.until(() -> overlay() == null));
        assertTrue(Host.until(() -> states().equals("3333"))); // the accept has reached the server before it changes a task
    }

    private String states() {
        try {
            // Concatenates the four task states in a fixed order, so four tasks in state 3 read
            // "3333".
            return "" + server.taskState("t101") + server.taskState("t102") + server.taskState("t103") + server.taskState("t104");
        } catch (JSONException e) {
            // Wrapping the checked JSONException lets states() be called inside the until()
            // lambdas.
            throw new AssertionError(e);
        }
    }

    /** A task sync as the app queues it. */
    private static void sync() {
        Context app = RuntimeEnvironment.getApplication();
        QueueHelper.putCommandToQueue(app, new GetAllTasksCommand(app, null));
    }

    @Test
    public void newTasksShowADraggableWindowWithSoundAndAcceptSendsState3() throws Exception {
        Host.login(server);
        // The null check on SoundService.vibrator comes before shadowOf, so polling does not fail
        // while the sound service has not yet set its vibrator.
        assertTrue(Host.until(() -> overlay() != null && SoundService.vibrator != null && shadowOf(SoundService.vibrator).isVibrating()));
        NotificationView window = overlay();
        assertTrue(window instanceof NotificationTasksView);
        assertTrue(texts(window).contains("Новых заданий: 4|"));
        View content = window.findViewById(R.id.notification_content_container); // drawn from the first showing, above the buttons
        // Polls until layout has given the content a height and the scroll view matches it
        // exactly.
        assertTrue(Host.until(() -> content.getHeight() > 0 && window.findViewById(R.id.notification_content_scroll).getHeight() == content.getHeight()));

        // The finger goes down at (10, 10) and moves to (60, 90), a move of 50 across and 80 down.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 60, 90, 0));
        Field attributes = window.getParent().getClass().getDeclaredField("mWindowAttributes"); // what the window system holds
        attributes.setAccessible(true);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) attributes.get(window.getParent());
        // The expected 50 and 80 are the finger's move, 60−10 and 90−10, so the window must start
        // at x=0, y=0 and follow the drag one to one.
        assertEquals(50, params.x);
        assertEquals(80, params.y);

        window.findViewById(R.id.notification_accept_button).performClick();
        assertTrue(Host.until(() -> overlay() == null));
        assertTrue(Host.until(() -> states().equals("3333")));
        // After the accept, the vibration must stop and the sound player must be released back to
        // null.
        assertTrue(Host.until(() -> !shadowOf(SoundService.vibrator).isVibrating() && SoundService.player == null));
    }

    @Test
    public void oneChangedTaskShowsItsOldAndNewValues() throws Exception {
        loginAndAccept();
        // Changes only t101's note on the server, so the next sync finds one changed task and the
        // single-task view is chosen.
        server.putTask(server.task("t101").put("note", "Позвонить за два часа"));
        sync();
        assertTrue(Host.until(() -> overlay() != null));
        assertTrue(overlay() instanceof NotificationChangedSingleTaskView);
        // The window shows the field's label, then the old note, then the new one.
        assertTrue(texts(overlay()).contains("Заказ: 101|Примечание|Позвонить за час|Позвонить за два часа|"));
    }

    /** A task added, a field of another changed, the rest unchanged: the window and the screen count the same two. */
    @Test
    public void newAndChangedTasksAreTheOnlyOnesShown() throws Exception {
        loginAndAccept();
        server.putTask(server.task("t101").put("timeTo", "13:00"));
        // t105 is t104 copied under a new id and number, in state 1 and with empty products and
        // phones, so it counts as new, not changed.
        server.putTask(server.task("t104").put("id", "t105").put("taskNumber", "105").put("state", new JSONArray().put(1))
                .put("products", new JSONArray()).put("phones", new JSONArray()));
        sync();
        assertTrue(Host.until(() -> overlay() != null));
        // Only t105 (new) and t101 (changed) are counted; t102, t103 and t104 are unchanged and do
        // not appear.
        assertTrue(texts(overlay()).contains("Новых заданий: 1|Изменённых заданий: 1|"));

        overlay().findViewById(R.id.notification_show_button).performClick();
        assertTrue(Host.until(() -> Host.activity(IncomingTasksActivity.class) != null));
        ListView list = Host.activity(IncomingTasksActivity.class).findViewById(R.id.incoming_tasks_list_view);
        assertTrue(Host.until(() -> list.getChildCount() == 3)); // two tasks and the footer
        // The new task t105 comes first in the list, ahead of the changed t101.
        assertTrue(texts(list.getChildAt(0)).startsWith("Задание |105||"));
        assertTrue(texts(list.getChildAt(1)).contains("|101||"));
        assertTrue(Host.until(() -> texts(list.getChildAt(1)).contains("|10:00-12:00|10:00-13:00|"))); // old and new delivery time
    }
}
