/*
 * Lists tasks as ChangedTaskView rows and passes row and accept-button taps, with the task id, to
 * a TaskActionListener. A separate current task cursor belongs to this adapter once set. For each
 * row it is searched by remote id, and the result is passed to the view together with the row
 * itself.
 */
package ru.lansatia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.view.tasksList.ChangedTaskView;

public class TaskListAdapter extends CursorAdapter {

	/**
	 * TAG
	 */
	public static final String TAG = TaskListAdapter.class.getSimpleName();

	TaskActionListener listener;

	private TasksCursor currentTask;

	public TaskListAdapter(Context context, TaskActionListener listener) {
		super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);

		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not database ids.
		return position;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new ChangedTaskView(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The cursor given to this adapter must be a TasksCursor, or this cast fails.
		TasksCursor changedCursor = ((TasksCursor) cursor);

		final String taskId = changedCursor.getTaskId();

		ChangedTaskView taskView = (ChangedTaskView)view;

		// The current task cursor is searched on its id_remote column for this row's task id, and
		// the result goes to the view with the row.
		taskView.bindContent(changedCursor, CursorUtils.findRow(currentTask, "id_remote", taskId));

		// Listeners are replaced on every bind, so a reused view reports the task it now shows,
		// held in the final taskId.
		taskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(taskId);
			}
		});

		taskView.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAcceptClick(taskId);
			}
		});
	}

	/**
	 * Replaces the current task cursor, closing the previous one.
	 */
	public final void setCurrentTask(TasksCursor cursor) {
		// Setting the same cursor again does nothing, so that cursor isn't closed while still in
		// use.
		if (currentTask != cursor) {
			if (currentTask != null) {
				currentTask.close();
			}
			currentTask = cursor;
			// Rows are redrawn because each row's lookup depends on the current task.
			notifyDataSetChanged();
		}
	}
}
