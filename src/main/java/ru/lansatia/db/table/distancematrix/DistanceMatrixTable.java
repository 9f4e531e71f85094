/*
 * Describes the distance matrix table: its name, its columns taken from the enum, and two foreign
 * keys that tie both task columns to the id of the tasks table.
 */
package ru.lansatia.db.table.distancematrix;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.db.table.tasks.TasksTable;

public final class DistanceMatrixTable extends TableSchema {
    @Override
    public String[] getConstraints() {
        // A new TasksTable is built for each key only to read its table name.
        return new String[]{"FOREIGN KEY (" + DistanceMatrixRows.FROM_TASK.getName() + ") REFERENCES " + new TasksTable().getTableName() + "(" + TasksRows.ID.getName() + ")",
                "FOREIGN KEY (" + DistanceMatrixRows.TO_TASK.getName() + ") REFERENCES " + new TasksTable().getTableName() + "(" + TasksRows.ID.getName() + ")"};
    }


    @Override
    public String getTableName() {
        return "google_distancematrix";
    }

    @Override
    public Column[] getColumns() {
        return DistanceMatrixRows.values();
    }
}
