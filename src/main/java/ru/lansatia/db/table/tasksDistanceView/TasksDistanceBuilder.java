/*
 * Walks an ordered task cursor and predicts a cumulative arrival time for each task from cached
 * route data in a distance matrix cursor. It queues network commands for routes that are missing
 * or stale, and returns per-task update operations for the tasks_distance_view table. Routes are
 * chained: each task's route starts from the previous task with a known route time, and the first
 * one starts from the courier's location. Static helpers build delete operations for tasks and
 * distance rows no longer in the server's list, reset prediction times from the lowest changed
 * order index, and collect server ids. Every method moves the cursors it is given.
 */
package ru.lansatia.db.table.tasksDistanceView;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.jalnetro.networkqueue.QueueHelper;
import com.jalnetro.networkqueue.util.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.db.table.distancematrix.DistanceMatrixCursor;
import ru.lansatia.db.table.distancematrix.DistanceMatrixDao;
import ru.lansatia.db.table.distancematrix.DistanceMatrixRows;
import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.network.commands.google.DirectionBetweenTasksCommand;
import ru.lansatia.network.commands.google.DirectionFromLocationToTaskCommand;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.util.DebugLog;

public class TasksDistanceBuilder {

	private static final String TAG = TasksDistanceBuilder.class.getSimpleName();

	private TasksDistanceCursor cursor;
	private DistanceMatrixCursor distanceMatrix;
	/**
	 * Added after each task's predicted time before the next task is counted, in the same unit as
	 * route durations.
	 */
	private long transferTime;
	private String travelMode;

	public TasksDistanceBuilder(Context context, TasksDistanceCursor cursor, DistanceMatrixCursor distanceMatrix, long transferTime) {
		PersonInfoTable personInfoTable = new PersonInfoTable();
		final Boolean isCarAvailable = personInfoTable.queryHasCar(context.getContentResolver());
		// Distance matrix rows are matched only when their travel mode equals this value.
		travelMode = isCarAvailable ? "driving" : "transit";
		this.distanceMatrix = distanceMatrix;
		this.cursor = cursor;
		this.transferTime = transferTime;
	}

	public final List<TasksDistanceItem> buildTaskDistances(Context context, LatLngSerializable courierLocation) {
		String previousTaskId = "";
		List<TasksDistanceItem> items = new ArrayList<>();

		long previousTaskPredictionTime = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Пропускаем разделители по дате (дневные разделители)
			if (cursor.hasDividerTitle()) {
				cursor.moveToNext();
				continue;
			}
			// Only user_type 1 rows are routed; the tasks table trigger gives that value to types
			// 3 and 7.
			if (cursor.getUserType() != 1) {
				cursor.moveToNext();
				continue;
			}

			// Returns the shared distanceMatrix cursor positioned on the match, not a copy, so it
			// has to be read before the next lookup moves it.
			final DistanceMatrixCursor distanceRow = findDistanceMatrixRow(previousTaskId, cursor.getTaskId());

			// A route is recalculated when it is older than ten minutes and not already being calculated
			final Boolean isNewCalcRequired = distanceRow == null
					|| (!(distanceRow.getTimestamp() + 600000L > System.currentTimeMillis())
					&& DistanceMatrixCursor.STATUS_IN_PROGRESS != distanceRow.getStatus());
			if (isNewCalcRequired) {
				// With no previous task, the route starts at the courier's location.
				if (TextUtils.isEmpty(previousTaskId)) {
					DebugLog.trace();
					QueueHelper.putCommandToQueue(context, new DirectionFromLocationToTaskCommand(context, courierLocation, cursor.getTaskId()));
				} else {
					DebugLog.trace();
					QueueHelper.putCommandToQueue(context, new DirectionBetweenTasksCommand(context, previousTaskId, cursor.getTaskId()));
				}
			}

			// A missing row counts as 0 so the task still gets a prediction; a row whose blob
			// holds no routes gives -1.
			long routeTime = distanceRow == null ? 0 :
				 getRouteTime(distanceRow);

			// Convert elapsed time to reference point to an absolute
			// prediction time node
			long predictionTime;
			if (routeTime >= 0) {
				predictionTime = routeTime + previousTaskPredictionTime;
			} else {
				// -1 marks an unknown arrival time.
				predictionTime = -1L;
			}

			TasksDistanceItem item = new TasksDistanceItem(this);

			item.operation = new TasksDistanceRepository().buildUpdateOperation(cursor, distanceRow, predictionTime);
			item.serverId = cursor.getTaskId();
			item.duration = predictionTime;
			items.add(item);

			// Increment prediction time
			if (predictionTime >= 0) {
				// With transferTime 300 and durations 600 then 900, the first task gets 600 and
				// the running total becomes 900. The second gets 900 + 900 = 1800 and the total
				// becomes 2100.
				previousTaskPredictionTime = transferTime + predictionTime;
			} else {
				// An unknown time still advances the running total by transferTime, so later tasks
				// are shifted by it.
				previousTaskPredictionTime += transferTime;
			}

			// Set previous task ID to current task
			// For undetermined route time the previous value is kept
			if (predictionTime >= 0){
				previousTaskId = cursor.getTaskId();
			}

			cursor.moveToNext();
		}
		return items;
	}


	/**
	 * Duration of the first route in the deserialized list, or -1 when the blob yields null or an
	 * empty route list.
	 */
	private static long getRouteTime(DistanceMatrixCursor row) {
		DirectionRouteArrayList routes = (DirectionRouteArrayList) SerializationUtils.deserialize(row.getBlob(row.getColumnIndex(DistanceMatrixRows.DISTANCE_DTO.getName())));
		if(routes!=null && routes.routes.size()>0) {
			return routes.routes.get(0).getDuration();
		} else {
			return -1;
		}
	}



	/**
	 * Scans every row and keeps the last one that matches the from task, the to task and the
	 * travel mode; returns null when none match.
	 */
	private DistanceMatrixCursor findDistanceMatrixRow(String predTaskServerId, String taskServerId) {
		int index = -1;
		if (distanceMatrix.moveToFirst()) {
			while (!distanceMatrix.isAfterLast()) {
				if (distanceMatrix.getFromTask().equals(predTaskServerId)
						&& distanceMatrix.getToTask().equals(taskServerId)
						&& distanceMatrix.getTravelMode().equals(travelMode)) {
					index = distanceMatrix.getPosition();
				}
				distanceMatrix.moveToNext();
			}
		}
		if (index >= 0) {
			distanceMatrix.moveToPosition(index);
			return distanceMatrix;
		} else {
			return null;
		}
	}
	/**Получение операций удаления устаревших задач
	 * @param currentTaskIds - список идентификаторов актуальных задач
	 * @param cursor - курсор таблицы с заданиями после обновления с сервера
	 * @return список задач для последующего удаления
	 */
	public static List<ContentProviderOperation> getRemovedTaskOperations(List<String> currentTaskIds, TasksDistanceCursor cursor) {
		List<ContentProviderOperation> operationList = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// contains is a linear scan of the list for each row. Matching rows are deleted by
			// their integer ID column rather than by server id.
			if (!currentTaskIds.contains(cursor.getTaskId())) {
				operationList.add(new TasksDistanceRepository().newDeleteById(String.valueOf(cursor.getInt(cursor.getColumnIndex(TasksRows.ID.getName())))).build());
			}
			cursor.moveToNext();
		}
		return operationList;
	}

	/**Получение операций удаление устаревших записей в таблице расчета расстояний
	 * @param currentTaskIds список актуальных задач полученных в результате прошедшего обновления с сервера
	 * @param distanceMatrix Курсор с прочитанными данными из DistanceMatrix
	 * @return список отдаления старых записей
	 */
	public static List<ContentProviderOperation> buildDistanceDeleteOperations(List<String> currentTaskIds, DistanceMatrixCursor distanceMatrix) {
		List<ContentProviderOperation> operationList = new ArrayList<>();
		distanceMatrix.moveToFirst();
		while (!distanceMatrix.isAfterLast()) {
			// A distance row is deleted only when both of its end tasks are absent; a row with one
			// current end is kept.
			if (!currentTaskIds.contains(distanceMatrix.getFromTask()) && !currentTaskIds.contains(distanceMatrix.getToTask())) {
				operationList.add(new DistanceMatrixDao().newDeleteById(distanceMatrix.getString(distanceMatrix.getColumnIndex(DistanceMatrixRows.ID.getName()))).build());
			}
			distanceMatrix.moveToNext();
		}
		return operationList;
	}


	/**
	 * Build individual update operations for each of the tasks that are affected
	 * by index change.
	 */
	public static List<ContentProviderOperation> buildTaskUpdateOperations(TasksCursor cursor, TasksDistanceCursor distanceCursor) {
		final int taskCount = cursor.getCount();

		cursor.moveToFirst();
		// Starts at taskCount and is lowered by any task whose order index differs from its row in
		// distanceCursor. Tasks with no matching row there do not count.
		int lowestModIndex = taskCount;
		while (!cursor.isAfterLast()) {
			TasksDistanceCursor row = CursorUtils.findRow(distanceCursor, "id_remote", cursor.getTaskId());
			if (row != null && cursor.getOrderIndex() != row.getOrderIndex()) {
				lowestModIndex = Math.min(lowestModIndex, cursor.getOrderIndex());
			}
			cursor.moveToNext();
		}

		List<ContentProviderOperation> operationList = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Tasks below the lowest changed index get a null prediction, which leaves their
			// prediction_time untouched; the rest get 0. Example: with indexes 0 to 4 and index 2
			// changed, tasks 0 and 1 keep their values and tasks 2, 3 and 4 are reset.
			ContentProviderOperation operation = cursor.getOrderIndex() < lowestModIndex ?
					new TasksDistanceRepository().buildUpdateOperation(cursor, null, null) :
					new TasksDistanceRepository().buildUpdateOperation(cursor, null, 0L);
			operationList.add(operation);
			cursor.moveToNext();
		}
		return operationList;
	}

	/**
	 * Server ids in cursor order, starting from the first row.
	 */
	public static List<String> collectServerIds(TasksCursor cursor) {
		List<String> sIds = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			sIds.add(cursor.getTaskId());
			cursor.moveToNext();
		}
		return sIds;
	}
}
