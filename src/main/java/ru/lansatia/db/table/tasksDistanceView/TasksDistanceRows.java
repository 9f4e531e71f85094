/*
 * Route-related columns of tasks_distance_view, each with a name and an SQL type;
 * TasksDistanceTable places them after every tasks column.
 */
package ru.lansatia.db.table.tasksDistanceView;

import ru.lansatia.db.table.Column;

public enum TasksDistanceRows implements Column {

	STATUS("status", "INTEGER"),
	DISTANCE_DTO("distance_dto", "BLOB"),
	TIMESTAMP("timestamp", "LONG"),
	PRED_TASK_ID("pred_task_id", "STRING"),
	TRAVEL_MODE("travel_mode", "TEXT"),
	PREDICTION_TIME("prediction_time", "INTEGER");


	private String name;
	private String type;
	/**
	 * The constructor never assigns this, so getFlags returns null for every column.
	 */
	private String flags;

	TasksDistanceRows(String name, String type) {
		this.name = name;
		this.type = type;
	}


	@Override
	public final String getType() {
		return type;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getFlags() {
		return flags;
	}
}
