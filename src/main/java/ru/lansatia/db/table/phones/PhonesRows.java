/*
 * Lists the phones table columns: a local key, the server id, the owning task id and two text
 * fields, with a constraint string set only on ID.
 */
package ru.lansatia.db.table.phones;

import ru.lansatia.db.table.Column;

/**
 * Телефоны по заданиям
 */
public enum PhonesRows implements Column {
    ID("_id", "INTEGER", "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT"),
    /**
     * task_id is the column that PhonesTable.queryByTaskId filters on.
     */
    TASK_ID("task_id", "TEXT"),
    PHONE_TYPE("product_name", "TEXT"),
    PHONE("article", "TEXT");

    private String name;
    private String type;
    /**
     * Null unless the three-argument constructor is used.
     */
    private String flags;

    PhonesRows(String name, String type) {
        this.name = name;
        this.type = type;
    }

    PhonesRows(String name, String type, String flags) {
        this(name, type);
        this.flags = flags;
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
