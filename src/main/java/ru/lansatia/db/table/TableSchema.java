/*
 * Base table definition: subclasses supply a name and columns, and this class turns them into a
 * CREATE TABLE statement, drops the table, and lists column names for projections. Constraints
 * default to none; a subclass may override getConstraints to add table-level clauses after the
 * columns. The timestamp variant of the column list adds an aggregate column meant for the grouped
 * queries used by the table wrappers.
 */
package ru.lansatia.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.util.DebugLog;

/**
 * Определение таблицы, которое может быть использовано для ее создания и дальшейнего сопровождения.
 */
public abstract class TableSchema {

    public static final String TAG = TableSchema.class.getSimpleName();

    public abstract String getTableName();

    public abstract Column[] getColumns();

    /**
     * Each column and constraint ends with ", ", and the last one is cut before ");" is added;
     * columns ("a","TEXT") and ("b","INTEGER") give "create table t(a TEXT, b INTEGER);". At least
     * one column or constraint is needed, or the cut removes part of the header.
     */
    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table ")
                .append(getTableName())
                .append("(");
        appendColumns(sql);
        appendConstraints(sql);
        // cut off ", "
        sql.delete(sql.length() - 2, sql.length())
                .append(");");
        DebugLog.d();
        db.execSQL(sql.toString());
    }

    public final void drop(SQLiteDatabase db) {
        // "if exists" keeps the drop from failing when the table was never created.
        db.execSQL("drop table if exists " + getTableName() + ";");
    }

    public final String[] getColumnNames() {
        ArrayList<String> columnNames = new ArrayList<>();
        for (Column col : getColumns()) {
            columnNames.add(col.getName());
        }
        return columnNames.toArray(new String[columnNames.size()]);
    }

    public final String[] getColumnNamesWithTimestamp() {
        ArrayList<String> columnNames = new ArrayList<>();
        for (Column col : getColumns()) {
            columnNames.add(col.getName());
        }
        // Adds an aggregate over the local timestamp; it gives a per-group maximum only together
        // with the "GROUP BY id_remote" selections the wrappers use.
        columnNames.add("MAX(" + TasksRows.LOCAL_TIMESTAMP + ")");
        return columnNames.toArray(new String[columnNames.size()]);
    }

    private void appendColumns(StringBuilder sql) {
        for (Column col : getColumns()) {
            sql.append(col.getName()).append(" ").append(col.getType());
            // A null or empty flag is skipped, so the column renders as just "name TYPE".
            if (!TextUtils.isEmpty(col.getFlags())) {
                sql.append(" ").append(col.getFlags());
            }
            sql.append(", ");
        }
    }

    private void appendConstraints(StringBuilder sql) {
        for (String constraint : getConstraints()) {
            sql.append(constraint).append(", ");
        }
    }

    public String[] getConstraints() {
        return new String[0];
    }
}
