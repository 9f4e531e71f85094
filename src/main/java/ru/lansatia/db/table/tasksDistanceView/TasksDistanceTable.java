/*
 * Schema of tasks_distance_view, whose column list is every TasksRows value followed by every
 * TasksDistanceRows value, in enum order.
 */
package ru.lansatia.db.table.tasksDistanceView;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;
import ru.lansatia.db.table.tasks.TasksRows;

public final class TasksDistanceTable extends TableSchema {

	@Override
	public final String getTableName() {
		return "tasks_distance_view";
	}

	@Override
	public final Column[] getColumns() {
		int taskColumnsCount = TasksRows.values().length;
		int distanceColumnsCount = TasksDistanceRows.values().length;
		// The distance columns start at index taskColumnsCount, so adding a task column shifts all
		// of them.
		Column[] columns = new Column[taskColumnsCount + distanceColumnsCount];
		for (int i = 0; i < taskColumnsCount; i++) {
			columns[i] = TasksRows.values()[i];
		}
		for (int i = 0; i < distanceColumnsCount; i++) {
			columns[taskColumnsCount + i] = TasksDistanceRows.values()[i];
		}
		return columns;
	}
}
