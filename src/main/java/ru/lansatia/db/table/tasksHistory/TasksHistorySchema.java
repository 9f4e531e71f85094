/*
 * Uses the TasksTable definition under the name "tasks_history"; on creation its override of
 * createTriggers adds only the local timestamp trigger for this table.
 */
package ru.lansatia.db.table.tasksHistory;

import android.database.sqlite.SQLiteDatabase;

import ru.lansatia.db.table.tasks.TasksTable;

public final class TasksHistorySchema extends TasksTable {

    @Override
    public final String getTableName() {
        return "tasks_history";
    }

    @Override
    protected final void createTriggers(SQLiteDatabase database) {
        createLocalTimestampTrigger(database, "tasks_history");
    }
}
