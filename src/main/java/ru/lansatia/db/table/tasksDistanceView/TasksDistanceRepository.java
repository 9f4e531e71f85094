/*
 * Gives loaders and update operations for the tasks_distance_view table, whose schema
 * TasksDistanceTable holds every tasks column plus route columns. The loaders reuse the time-from
 * selection and the end-of-day argument from TasksQuery, so they load only tasks starting before
 * 23:59 today. buildUpdateOperation is the write path used by TasksDistanceBuilder: it copies a
 * whole task row into the view table by remote id and merges in route data and a predicted time.
 */
package ru.lansatia.db.table.tasksDistanceView;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.AbstractTable;
import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.distancematrix.DistanceMatrixCursor;
import ru.lansatia.db.table.distancematrix.DistanceMatrixRows;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.dto.LatLngSerializable;

public class TasksDistanceRepository extends AbstractTable {


	public static final String TAG = TasksDistanceRepository.class.getSimpleName();


	public TasksDistanceRepository() {
		schema = new TasksDistanceTable();
	}

	public final CursorLoader createTasksLoader(final Context context) {
		// Loads view rows with time_from before 23:59 today, with no sort order.
		return new CursorLoader(context, LansatiaContentProvider.uriFor(schema),
				schema.getColumnNames(),
				TasksQuery.buildTimeFromSelection(), TasksQuery.buildEndOfDayArgs(),
				null);
	}
	public final CursorLoader createGroupedLoader(final Context context) {
		String[] projection;
		String groupBy;
		List<String> columnNames = new ArrayList<>();
		Column[] columns = schema.getColumns();
		for (Column column : columns) {
			columnNames.add(column.getName());
		}
		// Extra column counting the tasks at each location; readers find it by the alias
		// task_count_on_location.
		columnNames.add("COUNT("+TasksRows.SERVER_ID.getName()+") AS task_count_on_location");
		projection = columnNames.toArray(new String[columnNames.size()]);
		// The group clause is appended to the selection string, so it reaches the provider inside
		// the where argument, after the time-from term.
		groupBy = new StringBuilder().append("GROUP BY ").append(TasksRows.LONGITUDE).append(", ").append(TasksRows.LATITUDE).toString();
		return new CursorLoader(context, LansatiaContentProvider.uriFor(schema),
				projection,
				TasksQuery.buildTimeFromSelection() + groupBy,
				TasksQuery.buildEndOfDayArgs(),
				null);
	}

	/**
	 * Builds an update operation that copies the task row together with the
	 * route data of the given distance matrix row.
	 *
	 * @param row             Reference to the cursor with queried data
	 * @param distanceRow     Distance matrix row with the route to the task,
	 *                        or null
	 * @param predictionTime  Arrival prediction time, not written when null
	 * @return Operation ready to be passed to contentResolver, or to be
	 * added to ContentProvider batch
	 * @see LansatiaContentProvider#applyBatch
	 */
	public final ContentProviderOperation buildUpdateOperation(TasksCursor row, DistanceMatrixCursor distanceRow, Long predictionTime) {
		String travelMode = null;
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(LansatiaContentProvider.uriFor(schema));
		// Matches on id_remote, and the same value is also written back into the row.
		final String where = "id_remote = ?";
		builder.withSelection(where, new String[]{row.getTaskId()});
		ContentValues values = new ContentValues();

		values.put("id_remote", row.getTaskId());
		values.put(TasksRows.NAME.getName(), row.getName());
		values.put(TasksRows.TYPE.getName(), row.getType());
		values.put(TasksRows.LONGITUDE.getName(), row.getLongitude());
		values.put(TasksRows.IS_DELIVERY.getName(), row.getIsDelivery());
		values.put(TasksRows.LATITUDE.getName(), row.getLatitude());
		values.put(TasksRows.PAY_TYPE.getName(), row.getPayType());
		values.put(TasksRows.NEED_TO_PAY.getName(), row.isNeedToPay());
		values.put(TasksRows.CONTACT_INFO.getName(), row.getContactInfo());
		values.put(TasksRows.STATION.getName(), row.getStation());
		values.put(TasksRows.TIME_FROM.getName(), row.getTimeFrom());
		values.put(TasksRows.TIME_TO.getName(), row.getTimeTo());
		values.put(TasksRows.NOTE.getName(), row.getNote());
		values.put(TasksRows.FORMATTED_ADDRESS.getName(), row.getFormattedAddress());

		// These fields are read by column name through getColumnIndex, which returns -1 when the
		// cursor's projection lacks the column.
		values.put(TasksRows.ROOM.getName(), row.getString(row.getColumnIndex(TasksRows.ROOM.getName())));
		values.put(TasksRows.BUILDING.getName(), row.getString(row.getColumnIndex(TasksRows.BUILDING.getName())));
		values.put(TasksRows.FLOOR.getName(), row.getString(row.getColumnIndex(TasksRows.FLOOR.getName())));
		values.put(TasksRows.DOOR.getName(), row.getString(row.getColumnIndex(TasksRows.DOOR.getName())));
		values.put(TasksRows.STREET.getName(), row.getString(row.getColumnIndex(TasksRows.STREET.getName())));
		values.put(TasksRows.DELIVERY_REASON.getName(), row.getString(row.getColumnIndex(TasksRows.DELIVERY_REASON.getName())));
		values.put(TasksRows.DELIVERY_PRICE.getName(), row.getDeliveryPrice());
		values.put(TasksRows.MODIFIED_BY.getName(), row.getString(row.getColumnIndex(TasksRows.MODIFIED_BY.getName())));
		values.put(TasksRows.FOREIGN_PHONES_FIELD.getName(), row.getString(row.getColumnIndex(TasksRows.FOREIGN_PHONES_FIELD.getName())));
		values.put(TasksRows.FOREIGN_PRODUCTS_FIELD.getName(), row.getString(row.getColumnIndex(TasksRows.FOREIGN_PRODUCTS_FIELD.getName())));
		values.put(TasksRows.COUNTRY.getName(), row.getString(row.getColumnIndex(TasksRows.COUNTRY.getName())));
		values.put(TasksRows.TOWN.getName(), row.getString(row.getColumnIndex(TasksRows.TOWN.getName())));
		values.put(TasksRows.REGION.getName(), row.getString(row.getColumnIndex(TasksRows.REGION.getName())));
		values.put(TasksRows.HOUSING.getName(), row.getString(row.getColumnIndex(TasksRows.HOUSING.getName())));
		values.put(TasksRows.DELIVERED_TIME.getName(), row.getLong(row.getColumnIndex(TasksRows.DELIVERED_TIME.getName())));
		values.put(TasksRows.CREATED_TIMESTAMP.getName(), row.getLong(row.getColumnIndex(TasksRows.CREATED_TIMESTAMP.getName())));
		values.put(TasksRows.MODIFY_TIMESTAMP.getName(), row.getLong(row.getColumnIndex(TasksRows.MODIFY_TIMESTAMP.getName())));

		values.put(TasksRows.DIVIDER_TITLE.getName(), row.getDividerTitle());
		values.put(TasksRows.INDEX.getName(), row.getOrderIndex());
		values.put(TasksRows.USER_TYPE.getName(), row.getUserType());

		// With no distance row, the status is set to in progress, the blob to null and the
		// timestamp to 0.
		values.put(TasksDistanceRows.STATUS.getName(), distanceRow != null ? distanceRow.getStatus() : DistanceMatrixCursor.STATUS_IN_PROGRESS);
		values.put(TasksDistanceRows.DISTANCE_DTO.getName(), distanceRow != null ? distanceRow.getBlob(distanceRow.getColumnIndex(DistanceMatrixRows.DISTANCE_DTO.getName())) : null);
		values.put(TasksDistanceRows.TIMESTAMP.getName(), distanceRow != null ? distanceRow.getTimestamp() : 0L);
		// travelMode is null here, so the view row's travel mode is cleared when there is no
		// distance row.
		values.put(TasksDistanceRows.TRAVEL_MODE.getName(), distanceRow != null ? distanceRow.getTravelMode() : travelMode);
		// A null predictionTime leaves the stored prediction_time untouched;
		// buildTaskUpdateOperations relies on this for tasks below the lowest changed index.
		if (predictionTime != null) {
			values.put(TasksDistanceRows.PREDICTION_TIME.getName(), predictionTime);
		}
		builder.withValues(values);
		return builder.build();
	}



	/**
	 * Loads the view row for one server id.
	 */
	public final CursorLoader createLoaderByServerId(final Context context, final String serverId) {

		String[] selectionArgs = new String[]{serverId};
		String selectionClause = new StringBuilder().append(TasksRows.SERVER_ID.getName()).append(" = ?").toString();
		return new CursorLoader(context, LansatiaContentProvider.uriFor(schema),
				schema.getColumnNames(), selectionClause, selectionArgs, null);
	}


	public final CursorLoader createLoaderByLocation(final Context context, final LatLngSerializable location) {
        String selectionStatement = new StringBuilder()
                .append(TasksRows.LATITUDE.getName()).append(" = ? AND ")
                .append(TasksRows.LONGITUDE.getName()).append(" = ? ")
                .toString();
        // Coordinates are compared against String.valueOf of each double, so only a location
        // stored with exactly these values matches.
        String[] selectionArgs = new String[]{
				String.valueOf(location.latitude),
				String.valueOf(location.longitude)
		};


		return new CursorLoader(context, LansatiaContentProvider.uriFor(schema),
				schema.getColumnNames(),
				selectionStatement,
				selectionArgs, null);
	}
}
