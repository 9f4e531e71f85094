/*
 * Shows the rows of a grouped TasksDistanceRepository loader as pages of a ViewPager with a page
 * indicator, and sizes the pager to fit the tasks at the current row's location. Paging and the
 * map stay in step both ways: a selected page reports its row's location to the PositionListener
 * given to newInstance, and selectLocation moves the pager to the page for a location chosen
 * elsewhere. Each finished load of loader 19 replaces the adapter's cursor, and a reset detaches
 * it.
 */
package ru.lansatia.tasks;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.viewpagerindicator.a_2;

import ru.lansatia.R;
import ru.lansatia.adapters.TaskPagerAdapter;
import ru.lansatia.db.table.tasks.TaskRowCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceRepository;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.map2.PositionListener;
import ru.lansatia.util.DebugLog;

public class TaskInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = TaskInfoFragment.class.getSimpleName();

    private a_2 pagerIndicator;
    private ViewPager pager;

    TaskPagerAdapter pagerAdapter;
    PositionListener selectionCallback;

    /**
     * The callback is kept in a field, not in the arguments, so an instance recreated by the
     * framework has a null selectionCallback, which onPageSelected checks.
     */
    static TaskInfoFragment newInstance(PositionListener callback) {
        TaskInfoFragment fragment = new TaskInfoFragment();
        fragment.selectionCallback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();
        View rootView = inflater.inflate(R.layout.map_info_fragment, null, false);
        pagerIndicator = (a_2) rootView.findViewById(R.id.map_info_fragment_indicator);
        pager = (ViewPager) rootView.findViewById(R.id.map_info_fragment_pager);

        pagerAdapter = new TaskPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(pager);
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TaskRowCursor cursor = pagerAdapter.getCursorAt(position);
                if (cursor != null && selectionCallback != null) {
                    selectionCallback.onPositionReceived(cursor.getLatLng());
                }
                // The height is updated even for a null row, which gives a height of 0 and
                // collapses the pager.
                updatePagerHeight(cursor);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader 19 starts only after onCreateView has made pager and pagerAdapter, which
        // onLoadFinished uses.
        this.getLoaderManager().initLoader(19, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed only here, and not on a configuration change, where the retained
        // loader delivers it again. onLoaderReset just detaches it from the adapter.
        if (!getActivity().isChangingConfigurations()) {
            pagerAdapter.closeCursor();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;

        switch (id) {
            case 19:
                loader = new TasksDistanceRepository().createGroupedLoader(getActivity());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor dataCursor = (Cursor) data;
        switch (loader.getId()) {
            case 19:
                TaskRowCursor cursor = TaskRowCursor.wrap(dataCursor);
                pagerAdapter.setCursor(cursor);
                // The adapter is set again after its cursor changes so the pager rebuilds its
                // pages; moveToFirst puts the cursor on the first row for the height calculation,
                // and an empty cursor leaves the height as it was.
                pager.setAdapter(pagerAdapter);
                if (cursor.moveToFirst()) {
                    updatePagerHeight(cursor);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 19:
                pagerAdapter.setCursor(null);
                break;
        }
    }

    public final void selectLocation(LatLngSerializable latLngSerializable) {
        int newPosition = pagerAdapter.findPositionOf(latLngSerializable);
        pager.setCurrentItem(newPosition);
        pagerIndicator.a();
    }

    private void updatePagerHeight(TaskRowCursor cursor) {
        // Height is the row's task_count_on_location times map_info_item_height, capped at
        // map_info_pager_max_height and truncated to whole pixels; with 3 tasks, 60px items and a
        // 150px cap, 180 becomes 150. A null cursor gives 0.
        int taskOnLocation = cursor != null ? cursor.getInt(cursor.getColumnIndex("task_count_on_location")) : 0;
        float height = taskOnLocation * getActivity().getResources().getDimension(R.dimen.map_info_item_height);
        float maxHeight = getActivity().getResources().getDimension(R.dimen.map_info_pager_max_height);
        height = Math.min(height, maxHeight);
        pager.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) height));
    }
}
