/*
 * Holds one column difference found by TasksCursor.diffFields, together with the cursor that
 * produced it and both string values.
 */
package ru.lansatia.db.table.tasks;

public final class TaskFieldChange {
    final TasksCursor owner;

    public TasksRows column;
    public String oldValue;
    public String newValue;

    public TaskFieldChange(TasksCursor owner) {
        this.owner = owner;
    }
}
