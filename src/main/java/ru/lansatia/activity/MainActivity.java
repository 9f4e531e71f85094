/*
 * Puts two pages, the task container and a chat page, in a ViewPager and keeps them in step with
 * action-bar tabs: picking a tab moves the pager, and swiping a page selects the tab. Creation
 * also launches tracking, schedules the queue wake-up and starts two loaders. Each delivery of
 * task data asks TaskDistanceViewService for a task update. Each delivery of company data is
 * handed to AlarmScheduler.
 */
package ru.lansatia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnetro.networkqueue.QueueHelper;

import java.util.ArrayList;

import ru.lansatia.R;
import ru.lansatia.adapters.TabsPagerAdapter;
import ru.lansatia.db.table.companyInfo.CompanyInfoCursor;
import ru.lansatia.db.table.companyInfo.CompanyInfoTable;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.location.TrackingServiceLauncher;
import ru.lansatia.service.TaskDistanceViewService;
import ru.lansatia.tasks.ChatFragment;
import ru.lansatia.tasks.TasksContainerFragment;
import ru.lansatia.util.AlarmScheduler;

/**
 * Main screen: the tasks and chat tabs. It starts tracking and the queue's periodic wake-up,
 * rebuilds the task distances whenever the tasks change, and sets the daily tracking alarms from
 * the company's delivery hours.
 */
public class MainActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids. onCreateLoader and onLoadFinished treat every id other than TASKS_LOADER as the
     * company loader.
     */
    private static final int TASKS_LOADER = 0;
    private static final int COMPANY_LOADER = 1;
    /**
     * Menu item id. It is checked only against menu items, so sharing the value 1 with
     * COMPANY_LOADER does no harm.
     */
    private static final int MENU_HELP = 1;

    /**
     * Kept as a field so the tab listener can move it.
     */
    private ViewPager pager;

    /**
     * Callers pass an application context too, so the screen starts a new task that replaces the
     * login screens.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK removes the activities
        // already in the task, so back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new TasksContainerFragment());
        // Page order follows this list: index 0 is the tasks page and index 1 is chat.
        fragments.add(ChatFragment.newInstance(null));
        TabsPagerAdapter adapter = new TabsPagerAdapter(getFragmentManager(), this, fragments);
        pager = (ViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(adapter);

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
            }
        };
        // One tab per adapter page, titled by the adapter, so tab position i always matches page
        // i. That is what lets both listeners pass positions straight across.
        for (int i = 0; i < adapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(tabListener));
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab, which calls onTabSelected. That sets the pager
                // to the page it is already on.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // These run on each onCreate, including recreation after a rotation.
        TrackingServiceLauncher.start(this);
        QueueHelper.schedulePeriodicWakeUp(this);
        // initLoader reuses a loader that already has the same id after recreation instead of
        // starting a new one.
        getLoaderManager().initLoader(TASKS_LOADER, null, this);
        getLoaderManager().initLoader(COMPANY_LOADER, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.help_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_HELP) {
            startActivity(new Intent(this, TaskManagementHelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 gets the tasks query loader. Any other id, here 1, gets the projected company-info
        // loader.
        return id == TASKS_LOADER ? new TasksQuery().createLoader(this) : new CompanyInfoTable().createProjectedLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == TASKS_LOADER) {
            // Runs on every delivery of task data, so each new result starts the distance update
            // again.
            TaskDistanceViewService.startTaskUpdate(this);
        } else {
            // Each delivery of company data sets the delivery alarms again from the wrapped
            // cursor.
            AlarmScheduler.scheduleDeliveryAlarms(this, CompanyInfoCursor.wrap(data));
        }
    }

    /**
     * No cursor is kept after onLoadFinished, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
