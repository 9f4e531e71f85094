/*
 * Per-task result of TasksDistanceBuilder.buildTaskDistances: the update operation, the server id
 * and the predicted time, or -1 when that time is unknown.
 */
package ru.lansatia.db.table.tasksDistanceView;

import android.content.ContentProviderOperation;

public final class TasksDistanceItem {
	public String serverId;
	public ContentProviderOperation operation;
	public long duration;
	final TasksDistanceBuilder owner;

	public TasksDistanceItem(TasksDistanceBuilder owner) {
		this.owner = owner;
	}
}
