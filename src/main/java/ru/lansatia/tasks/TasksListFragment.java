/*
 * Shows the route as a drag-sortable list with divider title rows. It keeps the delivering info
 * header, the empty text and the optimize button in step with the data. The base class supplies
 * routeCursor, tasksCursor and commandQueue, and this class overrides its refreshRoute and
 * refreshTasks hooks. onCreateView wires the adapter and the drop, drag, scroll, click and header
 * listeners, each of which holds this fragment. A load runs from requestLocationAndLoad through
 * TasksLocationCallback to a task command.
 */
package ru.lansatia.tasks;

import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.listscroll.ScrollListenerBinder;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;
import java.util.List;

import ru.lansatia.R;
import ru.lansatia.adapters.TaskWithPredictionAdapter;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.util.TaskTitles;
import ru.lansatia.view.DeliveringInfoView;

public class TasksListFragment extends ClusterRouteFragment {
    public static final String TAG = TasksListFragment.class.getSimpleName();
    DragSortListView listView;
    private DeliveringInfoView deliveringInfoView;
    private TextView emptyText;

    private TasksDistanceCursor cursor;
    TaskWithPredictionAdapter adapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks_list, container, false);

        emptyText = (TextView) view.findViewById(R.id.list_empty_text);
        listView = (DragSortListView) view.findViewById(R.id.list_tasks);
        deliveringInfoView = (DeliveringInfoView) view.findViewById(R.id.task_list_header_delivering_info_view);

        Drawable divider = getResources().getDrawable(R.drawable.task_list_divider_dravable);
        listView.setDivider(divider);

        // A blank, non-selectable footer as tall as the swap button leaves that much empty space
        // after the last row.
        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.swap_button_height)));
        listView.addFooterView(footer, null, false);



        adapter = new TaskWithPredictionAdapter(getActivity(), routeCursor);

        listView.setDropListener(new TasksDropListener(this));

        // The controller serves as both the float view manager and the touch listener, so it sees
        // the touches that start drags.
        TaskDragController tasksDragController = new TaskDragController(this, listView, adapter);
        listView.setFloatViewManager(tasksDragController);
        listView.setOnTouchListener(tasksDragController);
        listView.setAdapter(adapter);


        // The scroll listener pauses updates while the list moves and resumes them when it is
        // idle.
        ScrollListenerBinder listViewSwipe = new ScrollListenerBinder(listView);

        listViewSwipe.addListener(new TasksScrollListener(this));


        listView.setOnItemClickListener(new TasksItemClickListener(this));



        deliveringInfoView.setListener(new TasksDeliveringInfoListener(this));

        return view;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Closes the last filtered cursor built by refreshRoute.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onDetach() {
        // Cancels location requests made with this fragment as owner before it detaches.
        CurrentLocationService.cancelRequests(this);
        super.onDetach();
    }

    @Override
    protected final void refreshRoute() {
        // The adapter gets a copy of the route with divider title rows, while the filtered cursor
        // is built from routeCursor itself.
        TasksDistanceCursor routeCursorWithDividers = TasksDistanceCursor.addDividerTitles(getActivity(), routeCursor);
        this.adapter.changeCursor(routeCursorWithDividers);
        if (routeCursor != null) {
            TasksDistanceCursor route = this.routeCursor;
            // Only rows of user type 1, 2 or 0 are kept. Divider rows are skipped even when their
            // status matches.
            Integer[] statuses = {1, 2, 0};
            MatrixCursor filtered = new MatrixCursor(route.getColumnNames());
            List<Integer> list = Arrays.asList(statuses);
            // Copy only non-divider rows whose status is in the list
            route.moveToFirst();
            while (!route.isAfterLast()) {
                if (!route.hasDividerTitle() && list.contains(route.getUserType())) {
                    CursorUtils.copyRow(route, filtered);
                }
                route.moveToNext();
            }
            // The previous filtered cursor is closed as it is replaced; the last one is closed in
            // onDestroy.
            if (cursor != null) {
                cursor.close();
            }
            cursor = TasksDistanceCursor.fromCursor(filtered);
        }
        updateEmptyState();
    }

    @Override
    protected final void refreshTasks() {
        TaskWithPredictionAdapter adapter = this.adapter;
        TasksCursor tasks = this.tasksCursor;
        // Reference check: the same cursor instance is left as it is, while a new one, or null,
        // replaces the old one, which is closed first.
        if (adapter.currentTask != tasks) {
            if (adapter.currentTask != null) {
                adapter.currentTask.close();
            }
            adapter.currentTask = tasks;
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    protected final void requestLocationAndLoad() {
        // TasksLocationCallback takes over: a location fix queues GetAllTasksCommand, while no
        // location turns loading off again.
        setLoading(true);
        CurrentLocationService.requestLocation(getActivity(), this, new TasksLocationCallback(this));
    }

    @Override
    public final void setLoading(Boolean isLoading) {
        deliveringInfoView.setLoading(isLoading);
        boolean optimizeEnabled = false;
        // Optimize is enabled only with more than one status 3 task and no load running: two such
        // tasks while idle enable it, and one never does.
        if (routeCursor != null && TaskTitles.getTaskIdsByStatus(routeCursor, 3).size() > 1) {
            optimizeEnabled = true;
            if (isLoading) optimizeEnabled = false;
        }
        deliveringInfoView.setOptimizeEnabled(optimizeEnabled);
    }

    private void updateEmptyState() {
        TasksDistanceCursor taskForTimes = null;
        // Walks back from the last row to the last non-divider row of user type 1 and hands
        // routeCursor, left at that row, to showTimes; it passes null when there is no such row.
        if (routeCursor != null && routeCursor.moveToLast()) {
            while (!routeCursor.isBeforeFirst()) {
                if (!routeCursor.hasDividerTitle() && routeCursor.getUserType() == 1) {
                    taskForTimes = routeCursor;
                    break;
                }
                routeCursor.moveToPrevious();
            }
        }

        deliveringInfoView.showTimes(taskForTimes);

        // A null or zero-row routeCursor hides the list and shows the empty text.
        boolean isEmpty = routeCursor == null || routeCursor.getCount() == 0;
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }


}
