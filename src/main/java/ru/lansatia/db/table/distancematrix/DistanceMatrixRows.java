/*
 * Declares the distance matrix table's columns, each with a SQL name, a type and optional extra
 * flags that the schema code reads through the Column interface.
 */
package ru.lansatia.db.table.distancematrix;

import ru.lansatia.db.table.Column;

public enum DistanceMatrixRows implements Column {
    ID("_id", "INTEGER", "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT"),
    FROM_TASK("from_task", "TEXT"),
    TO_TASK("to_task", "TEXT"),
    STATUS("status", "INTEGER"),
    DISTANCE_DTO("distance_dto", "BLOB"),
    TIMESTAMP("timestamp", "LONG"),
    TRAVEL_MODE("travel_mode", "TEXT");
    private String name;
    private String type;

    /**
     * Stays null for every constant built with two arguments, which leaves ID as the only column
     * with flags.
     */
    private String flags;

    DistanceMatrixRows(String name, String type) {
        this.name = name;
        this.type = type;
    }

    DistanceMatrixRows(String name, String type, String parameters) {
        this(name, type);
        this.flags = parameters;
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
