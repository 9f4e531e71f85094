/*
 * Lists the columns of the messages table, each with a column name, an SQL type and an optional
 * constraint string that only the _id key sets.
 */
package ru.lansatia.db.table.messages;

import ru.lansatia.db.table.Column;

public enum MessagesRows implements Column {
    ID("_id", "INTEGER", "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT"),
    MESSAGE_STRING("message_string", "TEXT"),
    ATTACHED_TASK_ID("attached_task_id", "TEXT"),
    CREATED_BY("created_by", "TEXT"),
    IS_OUT("is_out", "INTEGER"),
    DELIVERED("delivered", "INTEGER"),
    TIMESTAMP("timestamp", "INTEGER");

    private String name;
    private String type;
    /**
     * Stays null for columns built with the two-argument constructor, so getFlags returns null for
     * every column except ID.
     */
    private String flags;

    MessagesRows(String name, String type) {
        this.name = name;
        this.type = type;
    }

    MessagesRows(String name, String type, String flags) {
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
