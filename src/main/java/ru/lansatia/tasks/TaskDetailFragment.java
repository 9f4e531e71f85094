/*
 * Shows, in a full-size ListView built in code, the task rows that TasksDistanceRepository loads
 * for one location. Each loaded cursor goes to MapTaskListAdapter wrapped as a TasksDistanceCursor
 * and is detached again when the loader resets.
 */
package ru.lansatia.tasks;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ru.lansatia.adapters.MapTaskListAdapter;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceRepository;
import ru.lansatia.dto.LatLngSerializable;

public final class TaskDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private MapTaskListAdapter tasksAdapter;
    private LatLngSerializable location;
    private ListView tasksList;

    /**
     * location is kept in the arguments, so an instance recreated by the framework has it too.
     */
    public static TaskDetailFragment newInstance(LatLngSerializable location) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The location has to be read before initLoader below, because onCreateLoader passes this
        // field to the repository.
        this.location = (LatLngSerializable) getArguments().getSerializable("location");
        this.tasksList = new ListView(getActivity());
        this.tasksList.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.tasksAdapter = new MapTaskListAdapter(getActivity());
        this.tasksList.setAdapter(tasksAdapter);
        this.tasksList.setFooterDividersEnabled(false);
        // This uses the fragment's own LoaderManager; if loader 14 already exists, initLoader
        // reuses it without calling onCreateLoader, so the location of the first load stays in
        // effect.
        getLoaderManager().initLoader(14, null, TaskDetailFragment.this);
        return this.tasksList;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case 14:
                TasksDistanceRepository repository = new TasksDistanceRepository();
                loader = repository.createLoaderByLocation(getActivity(), location);
                break;
        }

        // Ids other than 14 get a null loader.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        Cursor cursor = (Cursor) result;
        switch (loader.getId()) {
            case 14:
                tasksAdapter.changeCursor(TasksDistanceCursor.fromCursor(cursor));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 14:
                // Reset only detaches the cursor, so the adapter holds no rows from the released
                // loader.
                tasksAdapter.changeCursor(null);
                break;
        }
    }
}
