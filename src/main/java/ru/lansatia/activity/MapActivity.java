/*
 * Shows one TaskFragment for the task id passed in the launch intent. The up button simply closes
 * the screen.
 */
package ru.lansatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.lansatia.tasks.TaskFragment;

/**
 * The map focused on one task, without the list/map toggle.
 */
public class MapActivity extends Activity {
    /**
     * Fragment tag, used to find the fragment after the activity is recreated.
     */
    private static final String TAG = MapActivity.class.getSimpleName();
    private static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";

    public static void start(Context context, String taskId) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // After a configuration change the fragment manager restores the fragment under TAG. A new
        // one is added only on first creation, which avoids stacking duplicates.
        if (getFragmentManager().findFragmentByTag(TAG) == null) {
            // If the intent lacks the extra, the task id passed here is null.
            TaskFragment fragment = TaskFragment.newInstance(false, getIntent().getStringExtra(EXTRA_TASK_ID));
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity and returns to whatever started it, rather than opening a
            // parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
