/*
 * Tests the chat list in the chat tab and in the chat opened from a task card, a chat screen that
 * is recreated, and the keyboard detector that wraps the chat. Messages are written straight into
 * the messages table through the content provider, and rows() reads them back as "message|time"
 * strings from the list adapter. The default time zone is set to Moscow in setUp and restored in
 * tearDown, so the times shown are fixed.
 */
package ru.lansatia.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.AdditionalInfoActivity;
import ru.lansatia.activity.ChatActivity;
import ru.lansatia.activity.MainActivity;
import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.messages.MessagesTableDefinition;
import ru.lansatia.view.KeyBoardDetector;
import ru.lansatia.view.KeyboardDetectorListener;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Taken when the test instance is built, before setUp changes it, so tearDown can restore the
     * runner's zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow")); // UTC+3 all year
        app = Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Inserts an outgoing message without sending it; delivered is 1 or 0, and timestamp is in
     * epoch milliseconds.
     */
    private void message(String text, int delivered, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("message_string", text);
        values.put("is_out", 1);
        values.put("delivered", delivered);
        values.put("timestamp", timestamp);
        app.getContentResolver().insert(LansatiaContentProvider.uriFor(new MessagesTableDefinition()), values);
    }

    /** The shown rows of the chat in that activity, each as "message|time". */
    private static List<String> rows(Activity activity) {
        PullToRefreshListView chat = (PullToRefreshListView) activity.findViewById(R.id.chat_pull_refresh_list);
        List<String> rows = new ArrayList<>();
        // While the list is hidden, the result is empty rather than stale, so until() keeps
        // polling.
        if (chat.getVisibility() != View.VISIBLE) {
            return rows;
        }
        ListView list = (ListView) chat.getRefreshableView();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; unwrapping it
        // counts only the messages, not the header rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the rows on screen are
            // not needed.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.chat_list_item_message_field)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.chat_sending_time_field)).getText());
        }
        return rows;
    }

    @Test
    public void chatTabAndTaskCardChatShowTheMessages() throws Exception {
        MainActivity main = Host.login(server);
        // (6·60+5)·60000 = 21,900,000 ms is 6:05 UTC, which shows as 9:05 in Moscow.
        message("Заберите накладные", 1, (6 * 60 + 5) * 60000L); // 6:05 UTC
        message("Еду", 0, 0);
        // An undelivered message shows the message_sending string in place of its time.
        List<String> expected = List.of("Заберите накладные|9:05", "Еду|" + app.getString(R.string.message_sending));
        assertTrue(Host.until(() -> rows(main).equals(expected)));

        AdditionalInfoActivity.start(main, "t101");
        Host.step();
        AdditionalInfoActivity card = Host.activity(AdditionalInfoActivity.class);
        // The menu click is retried on every poll, because the card's menu may not be ready on the
        // first try.
        assertTrue(Host.until(() -> {
            shadowOf(card).clickMenuItem(R.id.menu_chat);
            return Host.activity(ChatActivity.class) != null;
        }));
        ChatActivity chat = Host.activity(ChatActivity.class);
        // A chat opened from a task card carries that task's id in extra_attached_task.
        assertEquals("t101", chat.getIntent().getStringExtra("extra_attached_task"));
        assertTrue(Host.until(() -> rows(chat).equals(expected)));
    }

    @Test
    public void aTurnedChatScreenShowsOneChat() throws Exception {
        // setup() runs the full create-start-resume cycle before the recreate turns the screen.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        chat.recreate();
        Host.step();
        // Exactly one child in the container with id 100 means the recreated screen did not add a
        // second chat on top of the restored one.
        assertEquals(1, ((ViewGroup) chat.get().findViewById(100)).getChildCount());
    }

    @Test
    public void keyboardDetectorTellsItsListenerOfEachSizeChange() throws Exception {
        ChatActivity chat = Host.launch(new Intent(app, ChatActivity.class));
        KeyBoardDetector detector = (KeyBoardDetector) chat.findViewById(R.id.chat_fragment_wrapper);
        // The list shows once the messages load; what those layouts posted goes to the chat's own listener.
        assertTrue(Host.until(() -> chat.findViewById(R.id.chat_pull_refresh_list).getVisibility() == View.VISIBLE));
        // Runs what was posted before the listener below replaces the chat's own, so those earlier
        // layouts are not counted.
        Host.step();
        List<String> told = new ArrayList<>();
        detector.setKeyboardDetector(new KeyboardDetectorListener() {
            @Override
            public void onKeyboardShow() {
                told.add("show");
            }

            @Override
            public void onKeyboardHide() {
                told.add("hide");
            }
        });
        // Two layouts at heights 700 and then 300 are two size changes.
        detector.layout(0, 0, 480, 700);
        detector.layout(0, 0, 480, 300);
        // Two steps, one for each layout's posted work, before the order is checked.
        Host.step();
        Host.step();
        // Exactly one call for each size change, "show" then "hide", with nothing extra.
        assertEquals(List.of("show", "hide"), told);
    }
}
