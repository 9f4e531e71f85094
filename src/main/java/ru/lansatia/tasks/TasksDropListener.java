/*
 * Applies a drag-and-drop move in the task list. It records position mappings in the adapter so
 * rows show in their new order at once, and it writes the new index of each moved task in one
 * content provider batch. It then passes the adapter's remote id map to sendRouteOrder.
 */
package ru.lansatia.tasks;

import android.content.ContentProviderOperation;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;

final class TasksDropListener implements DragSortListView.DropListener {
    final TasksListFragment fragment;

    TasksDropListener(TasksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void drop(int from, int to) {
        if (from == to) {
            return;
        }
        fragment.adapter.addPositionMapping(from, to);


        // Each non-divider row between the two ends shifts one step toward from, and the stored
        // index is the new position minus one. Example: from 2 to 5 maps rows 3, 4 and 5 to 2, 3
        // and 4 with indexes 1, 2 and 3, and the dragged task gets index 4.
        int increment = from < to ? 1 : -1;
        int start = Math.min(from, to);
        int end = Math.max(from, to);

        TasksQuery query = new TasksQuery();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        TasksCursor tasksCursor = TasksCursor.from(fragment.adapter.getCursor());
        while (start <= end) {
            tasksCursor.moveToPosition(start);
            if (!tasksCursor.hasDividerTitle() && start != from) {
                fragment.adapter.addPositionMapping(start, start - increment);
                operationList.add(query.buildIndexOperation(tasksCursor.getTaskId(), start - increment - 1));
            }
            start++;
        }
        fragment.adapter.notifyDataSetChanged();
        tasksCursor.moveToPosition(from);

        operationList.add(query.buildIndexOperation(tasksCursor.getTaskId(), to - 1));


        LansatiaContentProvider.applyBatch(fragment.getActivity().getContentResolver(), operationList);
        fragment.sendRouteOrder(fragment.adapter.getRemoteIdMap());
    }
}
