/*
 * Screen listing incoming tasks. It puts an IncomingTasksFragment directly into the window content
 * and styles the action bar as a root screen without an up button.
 */
package ru.lansatia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.lansatia.R;
import ru.lansatia.tasks.IncomingTasksFragment;

public class IncomingTasksActivity extends Activity {

	public static void start(final Context ctx) {
		final Intent intent = new Intent(ctx, IncomingTasksActivity.class);
		// NEW_TASK allows starting from a non-activity context. SINGLE_TOP reuses the instance
		// when it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FragmentManager fragmentManager = getFragmentManager();
		// The fragment is looked up by tag, so a restored instance is not added a second time
		// after re-creation.
		if (fragmentManager.findFragmentByTag(IncomingTasksFragment.TAG) == null) {
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Uses the window content as the container, so no layout resource is needed.
			fragmentTransaction.replace(android.R.id.content, new IncomingTasksFragment(), IncomingTasksFragment.TAG);
			fragmentTransaction.commit();
		}

		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.incoming_tasks_activity_name));
		// Up navigation is turned off because this screen is a starting point.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
		actionBar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));
	}
}
