/*
 * Logs in, opens the log screen with the main screen's logs button and reads every list row
 * through its adapter as "type|date|value". Typing a type into the filter box narrows the rows to
 * that type, and clearing the box brings back the exact unfiltered list. The checks poll with
 * Host.until instead of reading the list just once.
 */
package ru.lansatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.Host;
import ru.lansatia.R;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class LoggerActivityTest {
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

    /** The shown rows, each as "type|date|value". */
    private static List<String> rows(LoggerActivity logs) {
        ListView list = (ListView) logs.findViewById(R.id.logger_list_view);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so rows that are off
            // screen are read as well.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.type)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.date)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.valueLog)).getText());
        }
        return rows;
    }

    @Test
    public void logsButtonListsTheRecordsFilteredByType() throws Exception {
        MainActivity main = Host.login(server);
        View button = main.findViewById(R.id.logs_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Host.step();
        LoggerActivity logs = Host.activity(LoggerActivity.class);
        List<String> all = rows(logs);
        // Logging in leaves at least one call record that names
        // TasksContainerFragment.onCreateView.
        assertTrue(all.stream().anyMatch(row -> row.startsWith("call|") && row.contains("TasksContainerFragment.onCreateView")));

        assertTrue(all.stream().anyMatch(row -> !row.startsWith("call|")));
        ((EditText) logs.findViewById(R.id.logger_filter)).setText("call");
        // The non-empty check stops allMatch from passing on an empty list, where it holds for any
        // condition.
        assertTrue(Host.until(() -> !rows(logs).isEmpty() && rows(logs).stream().allMatch(row -> row.startsWith("call|"))));

        assertTrue(all.stream().anyMatch(row -> row.startsWith("log|"))); // each filter runs over the whole log
        ((EditText) logs.findViewById(R.id.logger_filter)).setText("log");
        assertTrue(Host.until(() -> !rows(logs).isEmpty() && rows(logs).stream().allMatch(row -> row.startsWith("log|"))));
        ((EditText) logs.findViewById(R.id.logger_filter)).setText("");
        // The empty filter has to restore the same rows in the same order as before any filtering.
        assertTrue(Host.until(() -> rows(logs).equals(all)));
    }
}
