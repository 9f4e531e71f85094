/*
 * Lists incoming tasks through TaskListAdapter and lets the user accept them one at a time or all
 * at once. Each accept copies task rows into the history table and queues a PutTaskStatusCommand
 * with status 3 for the tasks still in state 0, 1 or 2. The adapter gets its main cursor and its
 * current-task cursor from two loaders, and updateEmptyState recounts the main cursor after either
 * one arrives. When the main cursor comes back with no rows the hosting activity is finished, and
 * destroying the fragment starts NotificationOverlayService.
 */
package ru.lansatia.tasks;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.networkqueue.QueueHelper;

import java.util.ArrayList;

import ru.lansatia.R;
import ru.lansatia.activity.AdditionalInfoActivity;
import ru.lansatia.activity.MainActivity;
import ru.lansatia.adapters.TaskActionListener;
import ru.lansatia.adapters.TaskListAdapter;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.network.commands.tasks.PutTaskStatusCommand;
import ru.lansatia.notification.NotificationOverlayService;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.util.TaskTitles;
import ru.lansatia.view.ButtonWithIcon;

/**
 * Shows incoming tasks from two loaders: 581 feeds the adapter's main cursor and 98641 the history
 * cursor passed to setCurrentTask. Each id must match across initLoader and all three loader callbacks.
 */
public class IncomingTasksFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	public static final String TAG = IncomingTasksFragment.class.getSimpleName();
	private ListView incomingTasksList;
	private ButtonWithIcon acceptButton;
	private TextView emptyText;

	TaskListAdapter tasksAdapter;
	private TaskActionListener taskListener = new TaskActionListener() {
		@Override
		public void onAcceptClick(String serverId) {
			TasksCursor cursor = (TasksCursor) tasksAdapter.getCursor();
			// Looks up the row whose id_remote equals serverId; a null result means no status
			// command is queued, though the history copy below still runs.
			TasksCursor selectedTask = CursorUtils.findRow(cursor, "id_remote",
					serverId);
			if (selectedTask != null) {
				int currentType = selectedTask.getType();
				// Only types 0, 1 and 2 are moved to status 3; a task of any other type is only
				// copied to history.
				if (currentType == 1 || currentType == 2 || currentType == 0) {

					PutTaskStatusCommand command = new PutTaskStatusCommand(getActivity(), serverId, 3);
					QueueHelper.putCommandToQueue(getActivity(), command);
				}
			}
			new TasksHistoryTable().copyRowsForServerId(serverId, getActivity().getContentResolver());
		}

		@Override
		public void onItemClick(String serverId) {
			AdditionalInfoActivity.startReadOnly(getActivity(),	serverId);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both loaders are registered with the activity's LoaderManager, so their ids share the
		// activity's id space and follow the activity's lifetime rather than this fragment's.
		getActivity().getLoaderManager().initLoader(581, null, IncomingTasksFragment.this);
		getActivity().getLoaderManager().initLoader(98641, null, IncomingTasksFragment.this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The instance is kept across configuration changes, but the views and the adapter are
		// still rebuilt here each time.
		setRetainInstance(true);

		View view = inflater.inflate(R.layout.incoming_tasks_fragment, container, false);
        acceptButton = (ButtonWithIcon) view.findViewById(R.id.incoming_tasks_accept_button);
        emptyText = (TextView) view.findViewById(R.id.incoming_tasks_empty_text);
		this.incomingTasksList = (ListView) view.findViewById(R.id.incoming_tasks_list_view);

		// Empty footer as tall as the bottom button
		View dummy = new View(getActivity());
		dummy.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.swap_button_height)));
		// isSelectable false keeps the footer from reacting to clicks or selection.
		incomingTasksList.addFooterView(dummy, null, false);

		this.tasksAdapter = new TaskListAdapter(getActivity(), taskListener);
		this.incomingTasksList.setAdapter(tasksAdapter);

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TasksCursor tasks = (TasksCursor) tasksAdapter.getCursor();
				// Ids are gathered before the history insert: every row of the cursor goes to
				// history, but only ids matched by 0, 1 or 2 get a command, and none is queued
				// when that list is empty.
				ArrayList<String> updatableTaskIds = TaskTitles.getTaskIdsByStatus(tasks, 0, 1, 2);
				new TasksHistoryTable().insertCursorRows(tasks, getActivity().getContentResolver());
				if (!updatableTaskIds.isEmpty()) {
					PutTaskStatusCommand command = new PutTaskStatusCommand(getActivity(), updatableTaskIds, 3);
					QueueHelper.putCommandToQueue(getActivity(), command);
				}

				ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext()
						.getSystemService(Context.ACTIVITY_SERVICE);
				// getRunningTasks(1) gives the newest task; if its top and base activities are the
				// same class, this screen is alone in the task, so MainActivity is started,
				// otherwise finishing returns to the activity beneath.
				String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
				String baseActivity = activityManager.getRunningTasks(1).get(0).baseActivity.getClassName();
				if (runningActivity.equals(baseActivity)) {
					MainActivity.start(getActivity().getApplicationContext());
				} else {
					getActivity().finish();
				}
			}
		});

		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		switch (id) {
			case 581:
				loader = new IncomingTasksLoader(getActivity());
				break;
			case 98641:
				loader = new TasksHistoryTable().createLoader(getActivity());
				break;
		}

		// Any id other than 581 or 98641 gets a null loader.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		Cursor cursor = (Cursor) result;

		switch (loader.getId()) {
			case 581:
				tasksAdapter.changeCursor(TasksCursor.from(cursor));
				// An empty cursor finishes the activity, so the screen closes once no incoming
				// tasks remain.
				if (cursor.moveToFirst()) {
					updateEmptyState();
				} else {
					getActivity().finish();
				}
				break;
			case 98641:
				TasksCursor tasks = TasksCursor.from(cursor);
				tasksAdapter.setCurrentTask(tasks);

				tasks.moveToFirst();
				while (!tasks.isAfterLast()) {
					tasks.moveToNext();
				}
				// If this history load arrives before the main one, the adapter has no main cursor
				// yet and the count in updateEmptyState is 0.
				updateEmptyState();
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
			case 581:
				tasksAdapter.changeCursor(null);
				break;
			case 98641:
				tasksAdapter.setCurrentTask(null);
				break;
		}
	}

	private void updateEmptyState() {
		// A null main cursor counts as 0; with 3 rows the button shows accept_all_tasks formatted
		// with 3 and the list replaces the empty text.
		int taskCount = tasksAdapter.getCursor() != null ? tasksAdapter.getCursor().getCount() : 0;
		acceptButton.setText(getString(R.string.accept_all_tasks, taskCount));
		if (taskCount == 0) {
			emptyText.setVisibility(View.VISIBLE);
			incomingTasksList.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.GONE);
			incomingTasksList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
        // The service is started before super.onDestroy, while getActivity still returns the host.
        NotificationOverlayService.start(getActivity());
		super.onDestroy();
	}
}
