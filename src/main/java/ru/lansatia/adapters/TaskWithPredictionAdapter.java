/*
 * Lists tasks with predictions from a TasksDistanceCursor, including divider rows that carry a
 * group title. Divider rows are disabled for taps, and view types come from each row's type value.
 * A position map, filled by addPositionMapping and wiped whenever the cursor is swapped or
 * changed, lets getView draw the row from another position. getRemoteIdMap uses the same mapping
 * to key task ids.
 */
package ru.lansatia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.view.tasksList.TaskWithPredictionView;

public class TaskWithPredictionAdapter extends CursorAdapter {

	/**
	 * TAG
	 */
	public static final String TAG = TaskWithPredictionAdapter.class.getSimpleName();

	/**
	 * Contains group names
	 */
	private ArrayList<String> dividerTitles;

	/**
	 * Keys are displayed positions, and values are the cursor positions drawn there.
	 */
	private SparseIntArray positionMap = new SparseIntArray();

	public TasksCursor currentTask;

	public TaskWithPredictionAdapter(Context context, TasksDistanceCursor c) {
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

		String[] titles = context.getResources().getStringArray(R.array.divider_titles);

		// Entries 1 and 2 of this array name the in-progress and finished dividers.
		dividerTitles = new ArrayList<String>(Arrays.asList(titles));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		// getItem moves the adapter's cursor to the position; a row with a divider title can't be
		// clicked.
		TasksCursor cursor = TasksCursor.from((Cursor)getItem(position));

		return !cursor.hasDividerTitle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Draws the mapped cursor row: after addPositionMapping(5, 2), position 2 shows row 5, and
		// unmapped positions draw their own row.
		return super.getView(mapPosition(position), convertView, parent);
	}

	private int mapPosition(int position) {
		return positionMap.indexOfKey(position) >= 0 ? positionMap.get(position) : position;
	}

	@Override
	public int getViewTypeCount() {
		// Row types are the cursor's type values, so each must lie between 0 and 7 for view
		// recycling.
		return 8;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return TasksCursor.from((Cursor)getItem(position)).getType();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new TaskWithPredictionView(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// bindView and findDividerIndex cast to TasksDistanceCursor, so the adapter's cursor must
		// be of that type.
		TasksDistanceCursor c = (TasksDistanceCursor) cursor;

		TaskWithPredictionView taskView = (TaskWithPredictionView) view;
		final String taskId = c.getTaskId();

		taskView.bind(c, CursorUtils.findRow(currentTask, "id_remote", taskId));
	}

	private int findDividerIndex(String title) {

		// Scans every row and returns the first divider whose title matches, or -1 when there is
		// none.
		for (int i = 0; i < getCount(); ++i) {

			TasksDistanceCursor cursor = (TasksDistanceCursor) getItem(i);

			if (cursor.hasDividerTitle() && cursor.getDividerTitle().equals(title)) {
				return i;
			}
		}

		return -1;
	}

	public int findInProgressDividerIndex() {
		return findDividerIndex(dividerTitles.get(1));
	}

	public int findFinishedDividerIndex() {
		return findDividerIndex(dividerTitles.get(2));
	}

	public final void addPositionMapping(int src, int dst) {
		// The pair is stored reversed, with the displayed position as key, so a later mapping for
		// the same dst replaces the earlier one.
		positionMap.put(dst, src);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Old mappings refer to rows of the previous cursor, so they are dropped before the new
		// cursor shows.
		positionMap.clear();
		return super.swapCursor(newCursor);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		positionMap.clear();
		super.changeCursor(cursor);
	}

	public final HashMap<Integer, String> getRemoteIdMap() {

		HashMap<Integer, String> map = new HashMap<Integer, String>();

		for (int i = 0; i < getCount(); ++i) {

			TasksDistanceCursor item = (TasksDistanceCursor) getItem(mapPosition(i));

			if (!item.hasDividerTitle()) {
				// Task rows are keyed by position minus one, so a task at position 3 gets key 2;
				// divider rows get no entry.
				map.put(i - 1, item.getTaskId());
			}
		}

		return map;
	}
}
