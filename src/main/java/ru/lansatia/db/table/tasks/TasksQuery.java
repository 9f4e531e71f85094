/*
 * Reads and writes rows of the tasks table through the app's content provider. Each method builds
 * a selection string with ? placeholders and a matching argument array, then hands them to a
 * ContentResolver, a CursorLoader or a ContentProviderOperation. Rows are addressed by the server
 * id column in most methods, and every read result is wrapped with TasksCursor.from. The schema
 * field, set in the constructor to a TasksTable, supplies the URI and projection for each call.
 * Batched index changes go through applyIndexUpdates, which turns each map entry into a
 * buildIndexOperation and applies them together.
 */
package ru.lansatia.db.table.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.AbstractTable;

public class TasksQuery extends AbstractTable {

	public TasksQuery() {
		schema = new TasksTable();
	}


	/**
	 * Loader for rows whose type is 3. The loop adds one "type column = ?" term and one string
	 * argument per entry in types, so with the single entry the selection is that one term with
	 * argument "3".
	 */
	public final CursorLoader createTypeLoader(final Context context) {
		Integer[] types = new Integer[]{3};

		StringBuilder selectionBuilder = new StringBuilder();
		String[] selectionArgs = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			selectionBuilder.append(TasksRows.TYPE.getName()).append(" = ?");
			selectionArgs[i] = String.valueOf(types[i]);
		}

		return new CursorLoader(context, LansatiaContentProvider.uriFor(schema),
		                        schema.getColumnNames(),
		                        selectionBuilder.toString(), selectionArgs, null);
	}

	public final void setIndex(final ContentResolver resolver, final String serverId, final Integer index) {
		ContentValues cv = new ContentValues();
		cv.put(TasksRows.INDEX.getName(), index);

		update(resolver, cv, TasksRows.SERVER_ID.getName() + " = ?", new String[]{serverId});
	}

	/**
	 * Writing the type column fires the update_user_type trigger created by TasksTable, so
	 * user_type is recomputed for the row as part of this update.
	 */
	public final void setTypeAndDeliveredTime(final ContentResolver resolver, final String serverId, final int type, final long deliveredTime) {
		ContentValues cv = new ContentValues();
		cv.put(TasksRows.TYPE.getName(), type);
		cv.put(TasksRows.DELIVERED_TIME.getName(), deliveredTime);

		update(resolver, cv, TasksRows.SERVER_ID.getName() + " = ?", new String[]{serverId});
	}

	public final void setTypeAndDeliveredTimeForIds(final ContentResolver resolver, final ArrayList<String> ids, final int type, final long deliveredTime) {
		// An empty list returns at once and issues no update.
		if (ids.size() <= 0) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put(TasksRows.TYPE.getName(), type);
		cv.put(TasksRows.DELIVERED_TIME.getName(), deliveredTime);

		// inClause is given the id count so the placeholders line up with the arguments toArray
		// builds from the ids in list order.
		update(resolver, cv, inClause(TasksRows.SERVER_ID.getName(), ids.size()), toArray(ids));
	}

	public final void setTimeRange(final ContentResolver resolver, final String serverId, final long timeFrom, final long timeTo) {
		ContentValues cv = new ContentValues();
		cv.put(TasksRows.TIME_TO.getName(), timeTo);
		cv.put(TasksRows.TIME_FROM.getName(), timeFrom);

		update(resolver, cv, TasksRows.SERVER_ID.getName() + " = ?", new String[]{serverId});
	}

	/**
	 * Builds but does not run an update that sets the index of the row with this server id;
	 * applyIndexUpdates collects these into one batch.
	 */
	public final ContentProviderOperation buildIndexOperation(final String serverId, final int index) {
		ContentProviderOperation.Builder builder = newUpdateOperation();

		String where = TasksRows.SERVER_ID.getName() + " = ?";

		String[] args = new String[]{serverId};

		builder.withSelection(where, args);
		builder.withValue(TasksRows.INDEX.getName(), index);

		return builder.build();
	}


	public final TasksCursor queryByServerId(final ContentResolver resolver, final String serverId) {
		Uri uri = LansatiaContentProvider.uriFor(schema);

		final String where = TasksRows.SERVER_ID.getName() + " =?";
		final String[] args = new String[]{serverId};

		// Unlike queryRowByServerId, this projection also includes the timestamp columns that the
		// schema provides.
		Cursor cursor = resolver.query(uri, schema.getColumnNamesWithTimestamp(), where, args, null);
		return TasksCursor.from(cursor);
	}


	public final TasksCursor queryRowByServerId(final ContentResolver contentResolver, final String serverId) {
		Uri uri = LansatiaContentProvider.uriFor(schema);

		final String where = TasksRows.SERVER_ID.getName() + " =?";
		final String[] args = new String[]{serverId};

		Cursor cursor = contentResolver.query(uri, schema.getColumnNames(), where, args, null);
		return TasksCursor.from(cursor);
	}

	/**
	 * Selection on time_from alone; its single placeholder is filled by buildEndOfDayArgs in the
	 * loaders of TasksDistanceRepository.
	 */
	public static String buildTimeFromSelection() {
		StringBuilder selectionBuilder = new StringBuilder();
		selectionBuilder.append("( ")
				.append(TasksRows.TIME_FROM.getName()).append(" < ?) ");
		return selectionBuilder.toString();
	}

	/**
	 * Returns 23:59 today in the device's default time zone as epoch milliseconds in a one-element
	 * array; seconds and milliseconds keep the current values from getInstance.
	 */
	public static String[] buildEndOfDayArgs() {
		Calendar endDay = Calendar.getInstance(); //setting current date and time
		endDay.set(Calendar.HOUR_OF_DAY, 23); //setting hour
		endDay.set(Calendar.MINUTE, 59); //setting minute
		return new String[]{String.valueOf(endDay.getTimeInMillis())};
	}


	public final TasksCursor queryByTypes(final ContentResolver resolver) {
		Uri uri = LansatiaContentProvider.uriFor(schema);

		// Types 0, 1 and 2 are given as strings because selection arguments are strings.
		List<String> types = Arrays.asList("0", "1", "2");

		final String where = inClause(TasksRows.TYPE.getName(), types.size());
		final String[] args = toArray(types);

		Cursor cursor = resolver.query(uri, schema.getColumnNames(), where, args, null);
		return TasksCursor.from(cursor);

	}

	public final TasksCursor queryAll(final ContentResolver resolver) {
		Uri uri = LansatiaContentProvider.uriFor(schema);

		Cursor cursor = resolver.query(uri, schema.getColumnNames(), null, null, null);
		return TasksCursor.from(cursor);
	}

	/**
	 * Builds a NOT IN clause and returns the rows whose ids are absent from the list.
	 * queryWithServerIds is the reverse.
	 */
	public final TasksCursor queryExceptServerIds(final ArrayList<String> ids, final ContentResolver resolver) {
		Uri uri = LansatiaContentProvider.uriFor(schema);

		final String where = notInClause(TasksRows.SERVER_ID.getName(), ids.size());
		final String[] args = toArray(ids);

		Cursor cursor = resolver.query(uri, schema.getColumnNames(), where, args, null);
		return TasksCursor.from(cursor);
	}

	public final TasksCursor queryWithServerIds(final ArrayList<String> ids, final ContentResolver resolver) {
		Uri uri = LansatiaContentProvider.uriFor(schema);

		final String where = inClause(TasksRows.SERVER_ID.getName(), ids.size());
		final String[] args = toArray(ids);

		Cursor cursor = resolver.query(uri, schema.getColumnNames(), where, args, null);
		return TasksCursor.from(cursor);
	}

	public final void applyIndexUpdates(final ContentResolver resolver, final HashMap<Integer,String> indexItems) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		// Keys are indexes and values are server ids, so each index appears once, though one
		// server id may be given several indexes.
		for(Map.Entry<Integer, String> item : indexItems.entrySet()) {
			batch.add(buildIndexOperation(item.getValue(),item.getKey()));
		}
		LansatiaContentProvider.applyBatch(resolver, batch);
	}


	/**
	 * Deletes every task whose server id is not in the list and returns the number of rows
	 * deleted, as ContentResolver.delete reports it.
	 */
	public final int deleteExceptServerIds(final ArrayList<String> serverIds, final ContentResolver resolver) {
		Uri uri = LansatiaContentProvider.uriFor(schema);

		final String where = notInClause(TasksRows.SERVER_ID.getName(), serverIds.size());
		final String[] args = toArray(serverIds);
		return resolver.delete(uri, where, args);
	}
}
