/*
 * Cursor over tasks_distance_view rows that adds route and prediction-time reads to the task and
 * divider columns of TasksDividerCursor. The two factories wrap a raw cursor, either with day
 * divider rows inserted or as a plain TasksCursor, and both return null for a null input.
 */
package ru.lansatia.db.table.tasksDistanceView;

import android.content.Context;
import android.database.Cursor;

import com.jalnetro.networkqueue.util.SerializationUtils;

import ru.lansatia.map2.TaskCursor;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksDividerCursor;
import ru.lansatia.dto.direction.DirectionRouteArrayList;

public final class TasksDistanceCursor extends TasksDividerCursor implements TaskCursor {

	public static TasksDistanceCursor addDividerTitles(final Context context, Cursor inputCursor) {
		if (inputCursor == null) {
			return null;
		}

		TasksDividerCursor digestCursor = TasksDividerCursor.withDividers(context, inputCursor);
		return new TasksDistanceCursor(digestCursor);
	}


	public static TasksDistanceCursor fromCursor(final Cursor cursor) {
		if(cursor == null) {
			return null;
		}
		final TasksCursor storedCursor = TasksCursor.from(cursor);
		return new TasksDistanceCursor(storedCursor);
	}

	/**
	 * Private, so instances come only from the two factories.
	 */
	private TasksDistanceCursor(final Cursor cursor) {
		super(cursor);
	}

	@Override
	public final DirectionRouteArrayList getRoutes() {
		return (DirectionRouteArrayList) SerializationUtils.deserialize(getBlob(getColumnIndex(TasksDistanceRows.DISTANCE_DTO.getName())));
	}

	public final Long getPredictionTime() {
		return getLong(getColumnIndex(TasksDistanceRows.PREDICTION_TIME.getName()));
	}
}
