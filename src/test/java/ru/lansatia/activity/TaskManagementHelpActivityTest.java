/*
 * Opens help from the main screen's options menu and checks the help screen. Its text must equal
 * the help string, it must hold two image spans at fixed character offsets, the first image must
 * have a drawable with a width, and the action bar must show the help title.
 */
package ru.lansatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import ru.lansatia.Host;
import ru.lansatia.R;
import standin.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class TaskManagementHelpActivityTest {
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
    public void mainMenuHelpShowsTheTextWithItsImages() throws Exception {
        MainActivity main = Host.login(server);
        Menu menu = new RoboMenu(main); // the options menu as the action bar asks for it
        main.onCreateOptionsMenu(menu);
        // Help is expected as the first item the menu builds.
        MenuItem help = menu.getItem(0);
        assertEquals(main.getString(R.string.help_title), help.getTitle().toString());
        // Selecting the item directly starts the help screen, and one step lets that start run.
        main.onOptionsItemSelected(help);
        Host.step();

        TaskManagementHelpActivity screen = Host.activity(TaskManagementHelpActivity.class);
        Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.help_text_view)).getText();
        assertEquals(main.getString(R.string.help_dialog_how_to_do_it_text), text.toString());
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, images.length);
        // These offsets are positions in the help string, so editing its text ahead of an image
        // moves them, and these values must change with it.
        assertEquals(127, text.getSpanStart(images[0]));
        assertEquals(468, text.getSpanStart(images[1]));
        // A positive intrinsic width shows the image's drawable really loaded.
        assertTrue(images[0].getDrawable().getIntrinsicWidth() > 0);
        assertEquals(main.getString(R.string.help_title), screen.getActionBar().getTitle());
    }
}
