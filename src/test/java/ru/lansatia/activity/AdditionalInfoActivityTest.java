/*
 * Drives the task card screen, AdditionalInfoActivity, through Robolectric against a CompanyServer
 * that each test starts and stops, after logging in through Host. Each test opens a card for a
 * server task id such as "t101", clicks its buttons or dialogs, and then polls with Host.until for
 * the server's task state, local database rows, new activities or views, because the app does its
 * work asynchronously. The tests expect state 3 after accepting or going back to progress, 5 after
 * finishing and 6 after rejecting. A monitor registered in setUp gathers intents meant for other
 * apps into the shared outside list.
 */
package ru.lansatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.tasks.TaskFragment;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class AdditionalInfoActivityTest {
    private Application app;
    private CompanyServer server;
    /**
     * Logged-in main screen: every card here is started from it, and its refresh button reloads
     * the task list.
     */
    private MainActivity main;
    /** Intents handed to other apps (navigator, dialer, messages). */
    private final List<Intent> outside = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
        main = Host.login(server);
        // Records only intents with no explicit component, which are implicit ones meant for other
        // apps, so the app's own screens never land in outside; returning null means the monitor
        // does not intercept the start.
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getComponent() == null) {
                    outside.add(intent);
                }
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        // Every test starts a server on the same CompanyServer.PORT, so it is stopped after each
        // one.
        server.stop();
    }

    /** Opens the task card as a list row does and waits until its buttons are bound. */
    private AdditionalInfoActivity open(String taskId, boolean editable) throws Exception {
        // The count taken before starting matters because a card opened by an earlier call is
        // still listed, and without comparing sizes the wait could end at once on that older card
        // and its hidden progress bar.
        int before = Host.activities.size();
        if (editable) {
            AdditionalInfoActivity.start(main, taskId);
        } else {
            AdditionalInfoActivity.startReadOnly(main, taskId);
        }
        assertTrue(Host.until(() -> Host.activities.size() > before
                && Host.activity(AdditionalInfoActivity.class).findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        AdditionalInfoActivity card = Host.activity(AdditionalInfoActivity.class);
        // One more step after the progress bar hides lets work already posted to the main looper
        // run before the card is used.
        Host.step();
        return card;
    }

    private static boolean shown(AdditionalInfoActivity card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(AdditionalInfoActivity card, int id) {
        return text(card.getWindow().getDecorView(), id);
    }

    private boolean stateOnServer(String taskId, int state) {
        try {
            // The checked exception from the server call is wrapped so this can be called inside
            // the lambdas given to Host.until.
            return server.taskState(taskId) == state;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The courier accepts a new task on its card, then opens the card again. */
    private AdditionalInfoActivity accepted(String taskId) throws Exception {
        // Accepting finishes that card, as newTaskIsAcceptedWithItsChanges checks, so once the
        // server reports state 3 a fresh card is opened and returned.
        open(taskId, true).findViewById(R.id.finish_buttons_panel_accept_changes).performClick();
        assertTrue(Host.until(() -> stateOnServer(taskId, 3)));
        return open(taskId, true);
    }

    private void locate(double latitude, double longitude) {
        Host.fix(latitude, longitude, 10, 0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses the dialog's OK, whose click Android hands on through the main looper. */
    private static void ok(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
    }

    /** The dispatcher changes the task's note and the courier refreshes the list. */
    private void noteChangedOnServer(String taskId, String note) throws Exception {
        JSONObject task = server.task(taskId);
        server.putTask(task.put("note", note));
        main.findViewById(R.id.delivering_info_refresh_button).performClick();
        assertTrue(Host.until(() -> {
            // Each poll feeds a position fix before reading the local row by its server id, and
            // the cursor is closed on every pass, whether it matched or not.
            locate(54.19, 37.61);
            TasksCursor row = new TasksQuery().queryRowByServerId(app.getContentResolver(), taskId);
            boolean changed = row.moveToFirst() && note.equals(row.getNote());
            row.close();
            return changed;
        }));
    }

    @Test
    public void cardShowsTheTaskWithItsSumsAndPreviousValues() throws Exception {
        // Runs on an accepted task, whose card shows the full details and sums.
        AdditionalInfoActivity card = accepted("t101");
        assertEquals("Анна Смирнова", text(card.findViewById(R.id.contact_person), R.id.old_new_text_view_new_text));
        assertEquals("1. Чайник", text(card, R.id.product_name));
        assertTrue(text(card, R.id.payment_payment_sum_sum).startsWith("2240.00"));
        // The predicted delivery time shows only after a location fix has arrived, so a fix is fed
        // on every poll.
        assertTrue(Host.until(() -> {
            locate(54.19, 37.61); // a live fix while the route is worked out
            return shown(card, R.id.delivery_prediction_time);
        }));
        // Closing this card lets open below wait for a new one that shows the changed note.
        card.finish();

        noteChangedOnServer("t101", "Позвонить за два часа");
        // The note view shows the server's new text next to the earlier value, here "Позвонить за
        // час", and makes that old value visible because the two differ.
        View note = open("t101", true).findViewById(R.id.note_body);
        assertEquals("Позвонить за два часа", text(note, R.id.old_new_text_view_new_text));
        assertEquals("Позвонить за час", text(note, R.id.old_new_text_view_old_text));
        assertEquals(View.VISIBLE, note.findViewById(R.id.old_new_text_view_old_text).getVisibility());
    }

    @Test
    public void routeIsHandedToANavigatorFromTheCurrentPlace() throws Exception {
        AdditionalInfoActivity card = open("t101", true);
        card.findViewById(R.id.additional_activity_route_button).performClick();
        // The route is handed over only after a fix arrives: saddr is that fix, 54.19 and 37.61
        // printed with six decimals as 54.190000,37.610000, and daddr is the task's destination.
        assertTrue(Host.until(() -> {
            locate(54.19, 37.61);
            return !outside.isEmpty();
        }));
        assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
        String route = outside.get(0).getData().toString();
        assertTrue(route, route.contains("saddr=54.190000,37.610000&daddr=54.200100,37.620500"));
    }

    @Test
    public void callAndSmsOpenThePhoneAndEachRecordsAForcedLocation() throws Exception {
        // For a task with a single number the call button sends its tel: intent at once, so the
        // intent is already the first entry in outside.
        open("t101", true).findViewById(R.id.additional_activity_call_button).performClick();
        assertEquals("tel:+79101000101", outside.get(0).getData().toString());

        // Two numbers: the courier picks the second.
        open("t102", true).findViewById(R.id.additional_activity_sms_button).performClick();
        // Item 1 is the second entry of the number chooser, and the resulting sms: intent carries
        // a body that includes "102".
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("sms:+74872000102", outside.get(1).getData().toString());
        assertTrue(outside.get(1).getStringExtra("sms_body").contains("102"));

        // Each phone action posts a position of its own; the absenceReason values "call" and "sms"
        // tell the two apart, and their order is not checked.
        assertTrue(Host.until(() -> server.positions().size() >= 2));
        List<String> reasons = new ArrayList<>();
        for (JSONObject position : server.positions()) {
            reasons.add(position.optString("absenceReason"));
        }
        assertTrue(reasons.toString(), reasons.contains("call") && reasons.contains("sms"));
    }

    @Test
    public void mapButtonShowsTheTaskOnTheMap() throws Exception {
        open("t101", true).findViewById(R.id.additional_activity_map_button).performClick();
        assertTrue(Host.until(() -> Host.activity(MapActivity.class) != null));
        MapActivity map = Host.activity(MapActivity.class);
        Host.step();
        // The map screen hosts a TaskFragment as its content, and the focused task id reaches it
        // through the fragment's arguments.
        TaskFragment shown = (TaskFragment) map.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("t101", shown.getArguments().getString("EXTRA_FOCUSED_TASK_ID"));
        assertNotNull(map.findViewById(R.id.map_activity_map_layout));
    }

    @Test
    public void chatMenuOpensTheTasksChat() throws Exception {
        // Before the task has loaded, the item does nothing and no button that needs the task shows.
        AdditionalInfoActivity early = Robolectric.buildActivity(AdditionalInfoActivity.class,
                new Intent(app, AdditionalInfoActivity.class).putExtra("EXTRA_TASK_ID", "t101")).create().get();
        shadowOf(early).clickMenuItem(R.id.menu_chat);
        assertFalse(shown(early, R.id.additional_info_activity_finish_buttons_panel) || shown(early, R.id.set_delivering_time));
        AdditionalInfoActivity card = open("t101", true);
        shadowOf(card).clickMenuItem(R.id.menu_chat);
        // The chat screen receives the task id in its "extra_attached_task" extra.
        assertTrue(Host.until(() -> Host.activity(ChatActivity.class) != null));
        assertEquals("t101", Host.activity(ChatActivity.class).getIntent().getStringExtra("extra_attached_task"));
    }

    @Test
    public void newTaskIsAcceptedWithItsChanges() throws Exception {
        AdditionalInfoActivity card = open("t101", true);
        // A new task offers accept changes instead of finish.
        assertFalse(shown(card, R.id.finish_buttons_panel_finish));
        card.findViewById(R.id.finish_buttons_panel_accept_changes).performClick();
        assertTrue(card.isFinishing());
        assertTrue(Host.until(() -> stateOnServer("t101", 3)));

        card = open("t101", true); // the kept copy equals the task now
        // After accepting, the card offers finish, reject and partial delivery, and accept changes
        // is gone.
        assertTrue(shown(card, R.id.finish_buttons_panel_finish));
        assertTrue(shown(card, R.id.finish_buttons_panel_reject));
        assertTrue(shown(card, R.id.finish_buttons_panel_partially));
        assertFalse(shown(card, R.id.finish_buttons_panel_accept_changes));
    }

    @Test
    public void newTaskWithAKeptCopyIsAcceptedByItsAcceptButton() throws Exception {
        new TasksHistoryTable().copyRowsForServerId("t102", app.getContentResolver()); // as the incoming-tasks screen keeps it
        AdditionalInfoActivity card = open("t102", true);
        // With a kept copy present, the card shows the return button labelled as accept, and it
        // still sends state 3.
        Button accept = (Button) card.findViewById(R.id.finish_buttons_panel_return);
        assertEquals(app.getString(R.string.button_accept_text), accept.getText().toString());
        accept.performClick();
        assertTrue(Host.until(() -> stateOnServer("t102", 3)));
    }

    @Test
    public void finishSendsState5() throws Exception {
        AdditionalInfoActivity card = accepted("t101");
        // Finishing an accepted task closes the card at once, and the server reports state 5
        // later.
        card.findViewById(R.id.finish_buttons_panel_finish).performClick();
        assertTrue(card.isFinishing());
        assertTrue(Host.until(() -> stateOnServer("t101", 5)));
    }

    @Test
    public void rejectSendsState6WithReasonCommentAndNotifyFlag() throws Exception {
        AdditionalInfoActivity card = accepted("t101");
        card.findViewById(R.id.finish_buttons_panel_reject).performClick();
        // The reject form is read by child position: 0 is the reason, 1 the comment and 2 the
        // notify box, which become the server fields reason, comment and isNotificated.
        LinearLayout form = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(0)).setText("Клиент отказался");
        ((EditText) form.getChildAt(1)).setText("Не понравился цвет");
        ((CheckBox) form.getChildAt(2)).setChecked(true);
        ok(dialog());
        assertTrue(card.isFinishing());
        assertTrue(Host.until(() -> stateOnServer("t101", 6)));
        JSONObject task = server.task("t101");
        assertEquals("Клиент отказался", task.getString("reason"));
        assertEquals("Не понравился цвет", task.getString("comment"));
        assertTrue(task.getBoolean("isNotificated"));
    }

    @Test
    public void rejectWithNothingTypedSendsNoReasonOrComment() throws Exception {
        accepted("t101").findViewById(R.id.finish_buttons_panel_reject).performClick();
        ok(dialog());
        assertTrue(Host.until(() -> stateOnServer("t101", 6)));
        JSONObject task = server.task("t101");
        // Empty fields are left out of the task altogether, and the unchecked box sends
        // isNotificated as false.
        assertFalse(task.has("reason") || task.has("comment"));
        assertFalse(task.getBoolean("isNotificated"));
    }

    /** Partial delivery: the courier records none of the kettle delivered. */
    private AdditionalInfoActivity deliveredNoKettle() throws Exception {
        View partially = accepted("t101").findViewById(R.id.finish_buttons_panel_partially);
        assertEquals(View.VISIBLE, partially.getVisibility());
        partially.performClick();
        assertTrue(Host.until(() -> Host.activity(PartiallyDeliveringActivity.class) != null));
        PartiallyDeliveringActivity partial = Host.activity(PartiallyDeliveringActivity.class);
        // The partial-delivery list shows one row per product, and t101 holds only the kettle, so
        // the wait is for a count of 1.
        ListView products = (ListView) partial.findViewById(R.id.partially_delivering_list);
        assertTrue(Host.until(() -> products.getAdapter().getCount() == 1));
        products.performItemClick(null, 0, 0);
        ((EditText) shadowOf(dialog()).getView()).setText("0");
        ok(dialog());
        int before = Host.activities.size();
        partial.findViewById(R.id.partially_delivering_done_button).performClick();
        // Done starts a new card, which shows up as a rise in the activity count.
        assertTrue(Host.until(() -> Host.activities.size() > before));
        AdditionalInfoActivity card = Host.activity(AdditionalInfoActivity.class);
        // The card is returned only once its actual-sum block is visible.
        assertTrue(Host.until(() -> shown(card, R.id.payment_payment_fact_sum_container)));
        return card;
    }

    @Test
    public void partialDeliveryKeepsTheDeliveredQuantities() throws Exception {
        AdditionalInfoActivity card = deliveredNoKettle();
        // With no kettle delivered the actual sum starts with 250.00, against the 2240.00 of the
        // full task in the first test.
        assertTrue(text(card, R.id.payment_payment_fact_sum_sum).startsWith("250.00"));

        // The dispatcher takes the products off the task: no sums, the actual one neither.
        server.putTask(server.task("t101").put("products", new JSONArray()));
        noteChangedOnServer("t101", "Без товаров");
        assertTrue(Host.until(() -> !shown(card, R.id.payment_payment_fact_sum_container)));
    }

    @Test
    public void aTaskThatNowNeedsPaymentShowsItsPaymentForm() throws Exception {
        accepted("t103").finish(); // paid before: its kept copy needs no payment
        // Setting payDate to JSON null makes the server task unpaid, so the refreshed card shows
        // its payment form even though the kept copy needed none.
        server.putTask(server.task("t103").put("payDate", JSONObject.NULL));
        noteChangedOnServer("t103", "Оплата при получении");
        assertTrue(shown(open("t103", true), R.id.payment_form_layout));
    }

    @Test
    public void backToProgressSendsState3AndResetsTheQuantities() throws Exception {
        // Finishing after a partial delivery still sends state 5.
        deliveredNoKettle().findViewById(R.id.finish_buttons_panel_finish).performClick();
        assertTrue(Host.until(() -> stateOnServer("t101", 5)));
        AdditionalInfoActivity card = open("t101", true);
        Button back = (Button) card.findViewById(R.id.finish_buttons_panel_return);
        // On a finished task the return button reads back to progress; pressing it sends state 3,
        // and the actual-sum block goes away as the delivered quantities reset.
        assertEquals(app.getString(R.string.back_to_progress), back.getText().toString());
        back.performClick();
        assertTrue(Host.until(() -> stateOnServer("t101", 3)));
        assertTrue(Host.until(() -> !shown(card, R.id.payment_payment_fact_sum_container)));
    }

    @Test
    public void deliveryWindowFromTwoPickersReachesTheServer() throws Exception {
        AdditionalInfoActivity card = accepted("t101");
        card.findViewById(R.id.set_delivering_time).performClick();
        AlertDialog from = dialog();
        from.findViewById(R.id.hour_minus).performClick(); // 10:00 -> 09:00
        ok(from);
        // The pickers come one after the other, so the latest dialog is read again after the first
        // OK.
        AlertDialog to = dialog();
        to.findViewById(R.id.hour_plus).performClick(); // 12:00 -> 13:00
        ok(to);
        // The times come back with a numeric zone offset, so they are parsed as zoned and only
        // their local time of day is compared, 09:00 and 13:00.
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        assertTrue(Host.until(() -> {
            try {
                JSONObject task = server.task("t101");
                return ZonedDateTime.parse(task.getString("timeFrom"), iso).toLocalTime().equals(LocalTime.of(9, 0))
                        && ZonedDateTime.parse(task.getString("timeTo"), iso).toLocalTime().equals(LocalTime.of(13, 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void readOnlyCardClosesOnceTheTaskEqualsItsKeptCopy() throws Exception {
        accepted("t101").finish();
        noteChangedOnServer("t101", "Позвонить за два часа");
        // Opened after the note changed, so the task differs from its kept copy and the read-only
        // card stays open; it also hides the map button.
        AdditionalInfoActivity readOnly = open("t101", false);
        assertFalse(shown(readOnly, R.id.additional_activity_map_button));
        Host.step();
        assertFalse(readOnly.isFinishing());

        // Accepting the changes on an editable card makes the task equal its kept copy again, and
        // that closes the read-only card.
        open("t101", true).findViewById(R.id.finish_buttons_panel_accept_changes).performClick();
        assertTrue(Host.until(readOnly::isFinishing));
    }
}
