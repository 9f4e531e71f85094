/*
 * Covers signing in from the launcher: the splash screen gets the server to send a token by SMS,
 * which is recorded in the server's outbox. The token is either typed on the splash screen or
 * handed to the app as an incoming SMS. A right token leads to the main screen with four tasks,
 * and a wrong one to an error dialog. A person the server marks as unassigned reaches the error
 * screen, whose retry goes back through the splash. A restarted process with a stored session
 * skips the token entirely.
 */
package ru.lansatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import ru.lansatia.Host;
import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksQuery;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    /** Starts the app as its launcher icon does and waits for the SMS the server sends. */
    private SplashActivity launchAndWaitForSms() throws Exception {
        SplashActivity splash = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(Host.until(() -> server.outbox().size() == 1));
        return splash;
    }

    private String sentToken() {
        String sms = server.outbox().get(server.outbox().size() - 1);
        // The token is the last six characters of the latest SMS, so a message ending in 123456
        // gives "123456".
        return sms.substring(sms.length() - 6);
    }

    private static void type(SplashActivity splash, String token) {
        ((EditText) splash.findViewById(R.id.splash_screen_login_edit_text)).setText(token);
        splash.findViewById(R.id.splash_screen_login_button).performClick();
    }

    private int taskCount() {
        // Counts all rows of the local tasks table and closes the cursor before returning.
        Cursor cursor = new TasksQuery().query(app.getContentResolver());
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void typedTokenReachesTheMainScreenWithTheDaysTasks() throws Exception {
        SplashActivity splash = launchAndWaitForSms();
        type(splash, sentToken());
        assertTrue(Host.until(() -> Host.activity(MainActivity.class) != null));
        // Four tasks have reached the local database.
        assertEquals(4, taskCount());
    }

    @Test
    public void wrongTokenShowsItsMessage() throws Exception {
        SplashActivity splash = launchAndWaitForSms();
        // Picks a token that is sure to differ from the sent one: "000000", or "111111" when
        // "000000" was the one sent.
        type(splash, sentToken().equals("000000") ? "111111" : "000000");
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_activity_auth_error_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A failed login never reaches the main screen.
        assertNull(Host.activity(MainActivity.class));
    }

    @Test
    public void tokenInAnIncomingSmsLogsIn() throws Exception {
        launchAndWaitForSms();
        // Handing the SMS text to the app logs in with no typing at all.
        Host.receiveSms(server.outbox().get(0));
        assertTrue(Host.until(() -> Host.activity(MainActivity.class) != null));
    }

    @Test
    public void secondStartAlreadyAuthorizedSkipsLogin() throws Exception {
        assertNotNull(Host.login(server));

        Host.start(); // the process starts again: the session is read back from storage
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(Host.until(() -> Host.activity(MainActivity.class) != null));
        // The outbox still holds one SMS, so the second start asked for no new token.
        assertEquals(1, server.outbox().size());
    }

    @Test
    public void unassignedPersonGetsTheErrorScreenAndRetryGoesBack() throws Exception {
        // Set before the launch, so the first login already meets the unassigned state.
        server.setPersonAssigned(false);
        type(launchAndWaitForSms(), sentToken());
        assertTrue(Host.until(() -> Host.activity(ErrorActivity.class) != null));
        ErrorActivity error = Host.activity(ErrorActivity.class);
        assertEquals(app.getString(R.string.error_activity_person_not_assigned_text),
                ((TextView) error.findViewById(R.id.error_screen_error_text)).getText().toString());

        server.setPersonAssigned(true);
        error.findViewById(R.id.error_screen_retry_button).performClick();
        assertTrue(Host.until(() -> Host.activity(MainActivity.class) != null));
        // Retry goes back through a splash screen, which is still listed once the main screen
        // shows.
        assertNotNull(Host.activity(SplashActivity.class));
    }
}
