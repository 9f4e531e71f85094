/*
 * Robolectric tests of the network queue. A command put through QueueHelper is stored as a row of
 * the queue's content provider and a start of NetworkQueueService is sent. runStartedServices then
 * plays that service until it stops itself, and each test checks the runs log and the oldest row
 * left, read by first(). Host.start in setUp gives each test a new process with its providers
 * created anew, and runs is cleared there because it is static. Each test keeps this order: put
 * commands, run the service, read the results.
 */
package com.jalnetro.networkqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.jalnetro.networkqueue.dataBase.NetworkQueueContentProvider;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDao;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDto;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandsRows;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandsStatusValue;
import com.jalnetro.networkqueue.networkCommands.NetworkCommand;
import com.jalnetro.networkqueue.receiver.AutoStartServiceReceiver;
import com.jalnetro.networkqueue.tasks.AsyncTaskManager;
import com.jalnetro.networkqueue.tasks.ImmediateNetworkTask;
import com.jalnetro.networkqueue.tasks.ResultHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import ru.lansatia.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkQueueTest {
    /** What the commands did, in order; static because commands are serialized into the queue. */
    static final List<String> runs = Collections.synchronizedList(new ArrayList<String>());
    /** How many more times a command named "flaky" fails before it succeeds. */
    static int flakyFailures;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        runs.clear();
    }

    /** A command that succeeds, fails fatally ("fatal") or fails non-fatally while flakyFailures lasts ("flaky"). */
    static class TestCommand implements NetworkCommand<String> {
        final String name;

        TestCommand(String name) {
            this.name = name;
        }

        @Override
        public String execute() {
            runs.add(name);
            // flakyFailures-- compares the old value: with 1, the first run throws and leaves 0,
            // and the next run sees 0, leaves -1 and succeeds. The decrement happens only for
            // "flaky", because && short-circuits.
            if (name.equals("fatal") || (name.equals("flaky") && flakyFailures-- > 0)) {
                throw new IllegalStateException(name);
            }
            return name + " done";
        }

        @Override
        public String getTag() {
            return name;
        }

        @Override
        public void beforeExecuteInBg() {
        }

        @Override
        public NetworkCommandResult<String> afterExecuteInBg(String result) {
            return new NetworkCommandResult<>(NetworkCommandResult.STATUS_OK, result, null);
        }

        @Override
        public void afterExecuteInUi(NetworkCommandResult commandResult, Context context) {
        }

        @Override
        public NetworkCommandResult<String> onExecuteFailedInBg(Exception exception) {
            // The queue acts on the status chosen here: after a fatal error the row is removed,
            // and after a non-fatal one it stays with status ERROR, as the tests below check.
            int status = name.equals("fatal") ? NetworkCommandResult.STATUS_FATAL_ERROR : NetworkCommandResult.STATUS_NOT_FATAL_ERROR;
            return new NetworkCommandResult<>(status, null, exception);
        }

        @Override
        public void beforeExecuteInUi(Context context) {
        }

        @Override
        public void rightNowInUi(Context context) {
        }
    }

    /** Runs one queue service for the start intents sent, as Android would, until it stops itself. */
    private void runStartedServices() throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        // One service instance receives every start intent already sent, each with the next start
        // id. Starts sent after this loop stay pending in the shadow until the next call.
        ServiceController<NetworkQueueService> controller = Robolectric.buildService(NetworkQueueService.class, intent).create();
        for (int id = 1; intent != null; id++, intent = shadowOf(app).getNextStartedService()) {
            controller.withIntent(intent).startCommand(0, id);
        }
        // Polls up to 500 times at 10 ms each, about five seconds, idling the main looper so
        // callbacks posted to the UI thread run. On timeout the loop ends quietly, and the test's
        // own assertions then fail.
        for (int i = 0; i < 500 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.destroy();
    }

    private NetworkCommandDto first() {
        return NetworkCommandDao.getFirstCommand(app.getContentResolver());
    }

    @Test
    public void queuedCommandIsStoredRunAndRemovedOnSuccess() throws Exception {
        QueueHelper.putCommandToQueue(app, new TestCommand("ok"));
        // The tag read back from the stored row shows the command was saved before any service
        // ran.
        assertEquals("ok", first().getNetworkCommand().getTag());

        runStartedServices();
        assertEquals(List.of("ok"), runs);
        assertNull(first());
    }

    @Test
    public void fatalFailureRemovesTheCommand() throws Exception {
        QueueHelper.putCommandToQueue(app, new TestCommand("fatal"));
        runStartedServices();
        assertEquals(List.of("fatal"), runs);
        assertNull(first());
    }

    @Test
    public void nonFatalFailureKeepsTheCommandForTheNextWakeUp() throws Exception {
        flakyFailures = 1;
        QueueHelper.putCommandToQueue(app, new TestCommand("flaky"));
        QueueHelper.putCommandToQueue(app, new TestCommand("after"));
        runStartedServices();
        // The non-fatal failure stops the queue without running "after", and the failed command
        // stays first.
        assertEquals(List.of("flaky"), runs);
        assertEquals(NetworkCommandsStatusValue.ERROR, first().getStatus());

        // The wake-up broadcast sends a new start; flakyFailures is now 0, so "flaky" succeeds and
        // "after" follows.
        new AutoStartServiceReceiver().onReceive(app, new Intent("PERIODIC_WAKE_UP_ACTION"));
        runStartedServices();
        assertEquals(List.of("flaky", "flaky", "after"), runs);
        assertNull(first());
    }

    @Test
    public void commandsRunOldestFirst() throws Exception {
        for (String name : new String[]{"first", "second", "third"}) {
            QueueHelper.putCommandToQueue(app, new TestCommand(name));
            // The pauses give each put a later moment, so the order asserted is the order of
            // putting.
            Thread.sleep(2);
        }
        runStartedServices();
        assertEquals(List.of("first", "second", "third"), runs);
    }

    @Test
    public void rowUriWithASelectionTouchesOnlyThatRow() throws Exception {
        for (String name : new String[]{"first", "second"}) {
            QueueHelper.putCommandToQueue(app, new TestCommand(name));
            Thread.sleep(2);
        }
        Uri row = ContentUris.withAppendedId(NetworkQueueContentProvider.CONTENT_URI, first().getId());
        String either = NetworkCommandsRows.STATUS.getName() + " = ? OR " + NetworkCommandsRows.STATUS.getName() + " = ?";
        String[] statuses = {"NEW", "ERROR"};
        ContentValues cv = new ContentValues();
        cv.put(NetworkCommandsRows.STATUS.getName(), "ERROR");
        // The selection names both statuses and alone could cover both rows, yet update, query and
        // delete each count 1, because the id in the URI narrows them to the oldest row. The query
        // still finds that row after it was set to ERROR.
        assertEquals(1, app.getContentResolver().update(row, cv, either, statuses));
        Cursor cursor = app.getContentResolver().query(row, null, either, statuses, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertEquals(1, app.getContentResolver().delete(row, either, statuses));
        // With the oldest row deleted, "second" is now first.
        assertEquals("second", first().getNetworkCommand().getTag());
    }

    @Test
    public void immediateCommandDeliversItsResultToItsHolder() throws Exception {
        final List<NetworkCommandResult> published = new ArrayList<>();
        AsyncTaskManager manager = new AsyncTaskManager();
        manager.attachContext(app);
        // The immediate task runs the command outside the queue and hands its result to the
        // holder; the override records the result after the holder's own publish.
        manager.execute(new ImmediateNetworkTask(new TestCommand("now")), new ResultHolder<NetworkCommandResult>() {
            @Override
            public void publish(NetworkCommandResult result) {
                super.publish(result);
                published.add(result);
            }
        });
        for (int i = 0; i < 500 && published.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("now done", published.get(0).getExtraResult());
        // The queue holds no row afterwards.
        assertNull(first());
    }
}
