/*
 * Sends push messages to the logged-in app through Host.push, each carrying an action name, and
 * checks what each does to the server, the local database, the stored preferences and the running
 * screens or services. The actions post a position, reload tasks or settings, wipe all data, start
 * the splash, or, for an unassigned person, clear data, stop tracking and show the error screen.
 * An unknown action is only logged. Registration is checked first: the registration id is kept in
 * the preferences together with the app version it was stored for.
 */
package ru.lansatia.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.activity.ErrorActivity;
import ru.lansatia.activity.SplashActivity;
import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.AbstractTable;
import ru.lansatia.db.table.companyInfo.CompanyInfoTable;
import ru.lansatia.db.table.gpsOptions.GpsOptionsDao;
import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.dto.LoggerDto;
import ru.lansatia.location.TrackingService;
import ru.lansatia.network.HttpClientHelper;
import ru.lansatia.util.AppInfo;
import ru.lansatia.util.DebugLog;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        server = CompanyServer.start(CompanyServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int rows(AbstractTable table) {
        Cursor cursor = table.query(app.getContentResolver());
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private SharedPreferences storage() {
        // The app's own preferences, which hold the registration id and the app version it belongs
        // to.
        return app.getSharedPreferences("storage_lansatia", Context.MODE_PRIVATE);
    }

    /** Logged in, with the push subscription done. */
    private void login() throws Exception {
        Host.login(server);
        // Waits for exactly one push subscription on the server, so each test starts with
        // registration done.
        assertTrue(Host.until(() -> server.subscriptions().size() == 1));
    }

    private void fix(double latitude, double longitude) {
        Host.fix(latitude, longitude, 10, 0);
    }

    @Test
    public void loginRegistersAndSubscribesAgainOnlyWhenTheVersionChanges() throws Exception {
        login();
        String id = server.subscriptions().get(0);
        assertEquals(id, storage().getString("GCM_REGISTRATION_ID", null));
        int version = AppInfo.getAppVersion(app);
        assertEquals(version, storage().getInt("GCM_APP_VERSION", 0));

        // the stored id is kept while the version matches
        storage().edit().putString("GCM_REGISTRATION_ID", "kept-id").commit();
        Host.start();
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(Host.until(() -> server.subscriptions().contains("kept-id")));

        // another version registers anew
        storage().edit().putInt("GCM_APP_VERSION", version + 1).commit();
        Host.start();
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(Host.until(() -> id.equals(storage().getString("GCM_REGISTRATION_ID", null))
                && storage().getInt("GCM_APP_VERSION", 0) == version));
    }

    @Test
    public void sendMePositionPostsAPosition() throws Exception {
        login();
        fix(54.19, 37.61);
        int posted = server.positions().size();
        Host.push("send_me_position");
        // The latest position posted must be a new one whose absenceReason is "push".
        assertTrue(Host.until(() -> server.positions().size() > posted
                && "push".equals(server.positions().get(server.positions().size() - 1).optString("absenceReason"))));
    }

    @Test
    public void taskActionsReloadTheTasksWithOrWithoutAFix() throws Exception {
        login();
        // Each round removes one server task, t104 then t103, t102 and t101, so after round i the
        // local table must hold 3 - i rows, ending at 0.
        String[] actions = {"stateChanged", "assigned", "unassigned", "changed"};
        for (int i = 0; i < actions.length; i++) {
            // Fixes start from the third round, so the first two reloads run with no location and
            // the last two with one.
            if (i == 2) {
                fix(54.19, 37.61);
            }
            server.removeTask("t10" + (4 - i));
            Host.push(actions[i]);
            int left = 3 - i;
            assertTrue(actions[i], Host.until(() -> rows(new TasksQuery()) == left));
        }
    }

    @Test
    public void settingActionsReloadEachSetting() throws Exception {
        login();
        String[] actions = {"company changed", "update_config", "person_changed"};
        // Tables pair by index with the actions: company info, GPS options and person info.
        AbstractTable[] tables = {new CompanyInfoTable(), new GpsOptionsDao(), new PersonInfoTable()};
        for (int i = 0; i < actions.length; i++) {
            AbstractTable table = tables[i];
            // The table is emptied locally first, so any rows that appear afterwards can only come
            // from the reload the push starts.
            LansatiaContentProvider.applyBatch(app.getContentResolver(),
                    new ArrayList<>(Arrays.asList(table.newDeleteOperation())));
            assertEquals(0, rows(table));
            Host.push(actions[i]);
            assertTrue(actions[i], Host.until(() -> rows(table) > 0));
        }
    }

    @Test
    public void cleanBaseClearsDatabaseSessionAndPreferences() throws Exception {
        login();
        Host.push("clean base");
        assertTrue(Host.until(() -> rows(new TasksQuery()) == 0 && rows(new PersonInfoTable()) == 0));
        // The session is gone too, and the preferences file is left with no entries.
        assertFalse(HttpClientHelper.isAuthorized());
        assertTrue(storage().getAll().isEmpty());
    }

    @Test
    public void personAssignedStartsTheSplash() throws Exception {
        login();
        // The splash from login is captured so the wait ends only on a different splash instance.
        SplashActivity login = Host.activity(SplashActivity.class);
        Host.push("person_assigned");
        assertTrue(Host.until(() -> Host.activity(SplashActivity.class) != login));
    }

    @Test
    public void personUnassignedClearsDataStopsTrackingAndShowsTheError() throws Exception {
        login();
        // Tracking must be running first, or its stopping below would show nothing.
        assertTrue(Host.until(() -> Host.running(TrackingService.class)));
        Host.push("person_unassigned");
        assertTrue(Host.until(() -> Host.activity(ErrorActivity.class) != null));
        assertEquals(app.getString(R.string.error_activity_person_not_assigned_text),
                ((TextView) Host.activity(ErrorActivity.class).findViewById(R.id.error_screen_error_text)).getText().toString());
        assertTrue(Host.until(() -> rows(new TasksQuery()) == 0 && !Host.running(TrackingService.class)));
    }

    @Test
    public void unknownActionIsOnlyLogged() throws Exception {
        login();
        int activities = Host.activities.size();
        Host.push("no such action");
        assertTrue(Host.until(() -> {
            // The unknown action is found in the debug log by the service's name together with
            // "unhandled action".
            for (LoggerDto record : DebugLog.getRecords()) {
                if (record.getValue().contains("GCMIntentService") && record.getValue().contains("unhandled action")) {
                    return true;
                }
            }
            return false;
        }));
        // Fifty more steps give any stray work the chance to run before checking that nothing
        // changed: no new activity, and all four tasks still there.
        for (int i = 0; i < 50; i++) {
            Host.step();
        }
        assertEquals(activities, Host.activities.size());
        assertEquals(4, rows(new TasksQuery()));
    }
}
