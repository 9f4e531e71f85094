/*
 * Opens the additional info screen for the tapped task; taps on divider title rows do nothing, and
 * so does a tap when no tasks cursor is available.
 */
package ru.lansatia.tasks;

import android.view.View;
import android.widget.AdapterView;

import ru.lansatia.activity.AdditionalInfoActivity;
import ru.lansatia.db.table.tasks.TasksCursor;

final class TasksItemClickListener implements AdapterView.OnItemClickListener {
    final TasksListFragment fragment;

    TasksItemClickListener(TasksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TasksCursor cursor = TasksCursor.from(fragment.adapter.getCursor());
        if (cursor != null) {
            // The click position is used directly as the cursor position.
            cursor.moveToPosition(position);

            if (cursor.hasDividerTitle()) return;
            AdditionalInfoActivity.start(fragment.getActivity(), cursor.getTaskId());
        }
    }
}
