/*
 * Drag-sort controller for the task list. A drag starts only on rows whose user type is 1. The
 * float view is a fresh adapter row, held between the in-progress and finished divider rows. The
 * fragment's updates stay paused from float view creation until its destruction.
 */
package ru.lansatia.tasks;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import ru.lansatia.R;
import ru.lansatia.adapters.TaskWithPredictionAdapter;
import ru.lansatia.db.table.tasks.TasksCursor;

final class TaskDragController extends DragSortController {
    private int draggedItemHeight = -1;
    private DragSortListView listView;
    private TaskWithPredictionAdapter adapter;

    final TasksListFragment tasksListFragment;

    public TaskDragController(TasksListFragment fragment, DragSortListView listView, TaskWithPredictionAdapter adapter) {
        // The drag handle is the view with id dragger_image inside each row.
        super(listView, R.id.dragger_image, 0, 0);
        tasksListFragment = fragment;

        b(false);
        this.listView = listView;
        this.adapter = adapter;
    }

    /**
     * Takes the position from super.b and keeps it only when it is above 0 and the cursor row
     * there has user type 1; every other case returns -1.
     */
    @Override public int a(MotionEvent event) {
        int position = super.b(event);

        if (position > 0) {
            TasksCursor tasksCursor = TasksCursor.from(adapter.getCursor());
            tasksCursor.moveToPosition(position);
            if (tasksCursor.getUserType() == 1) {
                return position;
            }
        }

        return -1;
    }

    @Override
    public View onCreateFloatView(int position) {
        View itemView = adapter.getView(position, null, listView);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemView.setLayoutParams(params);

        // Paired with resumeUpdates in onDestroyFloatView, so updates stay paused for the whole
        // drag.
        tasksListFragment.pauseUpdates();
        return itemView;
    }

    // Keeps the float view between the two divider rows
    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        int first = listView.getFirstVisiblePosition();
        int lvDivHeight = listView.getDividerHeight();

        if (draggedItemHeight == -1) {
            draggedItemHeight = floatView.getHeight();
        }

        // Lower bound for the top edge is the bottom of the in-progress divider row plus the
        // divider height; it is skipped when that row has scrolled above the first visible one.
        if (adapter.findInProgressDividerIndex() >= 0) {
            int movedCellPosition = adapter.findInProgressDividerIndex() + tasksListFragment.listView.getHeaderViewsCount();
            int child = movedCellPosition - first;
            if (child >= 0) {
                View v = listView.getChildAt(child);

                int border = v.getBottom() + lvDivHeight;

                if (floatPoint.y < border) {
                    floatPoint.y = border;
                }
            }
        }

        if (adapter.findFinishedDividerIndex() >= 0) {
            // Upper bound keeps the float view's bottom a divider height above the finished
            // divider row. Example: index 5, one header and first visible 2 give child 4; top 400,
            // divider 2 and float height 80 give 318, so y is clamped to at most 318.
            int movedCellPosition = adapter.findFinishedDividerIndex() + tasksListFragment.listView.getHeaderViewsCount();
            int child = movedCellPosition - first;

            View v = listView.getChildAt(child);

            if (v != null) {
                int border = v.getTop() - lvDivHeight - floatView.getHeight();

                if (floatPoint.y > border) {
                    floatPoint.y = border;
                }
            }
        }
    }

    @Override public void onDestroyFloatView(View floatView) {
        tasksListFragment.resumeUpdates();
    }
}
