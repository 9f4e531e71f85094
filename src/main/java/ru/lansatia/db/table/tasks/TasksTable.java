/*
 * Defines the tasks table schema, taking its columns from TasksRows, and on creation adds SQLite
 * triggers after the base class builds the table. Two triggers keep user_type derived from type:
 * one after each insert and one after an update of the type column. A third stamps each inserted
 * row with the local time in milliseconds.
 */
package ru.lansatia.db.table.tasks;

import android.database.sqlite.SQLiteDatabase;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;

public class TasksTable extends TableSchema {

	@Override
	public String getTableName() {
		return "tasks";
	}

	@Override
	public final Column[] getColumns() {
		return TasksRows.values();
	}

	@Override
	public final void create(final SQLiteDatabase db) {
		// The triggers name the table, so the table must exist first; super.create therefore runs
		// before createTriggers.
		super.create(db);
		createTriggers(db);
	}

	protected void createTriggers(SQLiteDatabase db) {
		StringBuilder insertBuilder = new StringBuilder();
		insertBuilder.append("create trigger ").append("insert_user_type").append(" after insert ");
		appendUserTypeUpdate(insertBuilder);
		String insertQuery = insertBuilder.toString();
		db.execSQL(insertQuery);

		StringBuilder updateBuilder = new StringBuilder();
		updateBuilder.append("create trigger ").append("update_user_type").append(" after update of ").append(TasksRows.TYPE.getName());
		appendUserTypeUpdate(updateBuilder);
		String updateQuery = updateBuilder.toString();
		db.execSQL(updateQuery);

		createLocalTimestampTrigger(db, getTableName());
	}

	public final void createLocalTimestampTrigger(SQLiteDatabase db, String tableName) {
		StringBuilder updateBuilder = new StringBuilder();
		updateBuilder.append("create trigger ").append("insert_local_timestamp_" + tableName).append(" after insert on ").append(tableName).append(" begin");
		updateBuilder.append(" update ");
		updateBuilder.append(getTableName());
		updateBuilder.append(" set ");
		updateBuilder.append(TasksRows.LOCAL_TIMESTAMP.getName());
		// strftime('%s', 'now') gives whole seconds since the epoch, so the stored value is always
		// a multiple of 1000, for example 1700000000 becomes 1700000000000.
		updateBuilder.append(" = strftime('%s', 'now')*1000 where _id = new._id; ");
		updateBuilder.append(" end;");
		String updateQuery = updateBuilder.toString();
		db.execSQL(updateQuery);
	}

	private void appendUserTypeUpdate(StringBuilder builder) {
		builder.append(" on ").append(getTableName()).append(" begin");
		builder.append(" update ");
		builder.append(getTableName());
		builder.append(" set ");
		builder.append(TasksRows.USER_TYPE.getName());
		// Maps type to user_type: 3 or 7 give 1, 5 or 6 give 2, and anything else gives 0. The
		// update applies to every row sharing the new row's server id.
		builder.append(" = case new.").append(TasksRows.TYPE.getName())
				.append(" when 3 then 1 when 7 then 1 when 5 then 2 when 6 then 2 else 0 end");
		builder.append(" where ");
		builder.append(TasksRows.SERVER_ID.getName());
		builder.append(" = new.");
		builder.append(TasksRows.SERVER_ID.getName());
		builder.append("; ");
		builder.append(" end;");
	}
}
