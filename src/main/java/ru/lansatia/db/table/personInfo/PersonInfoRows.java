/*
 * Lists the columns of the person_info table, each with a column name, an SQL type and an optional
 * constraint string that only ID sets.
 */
package ru.lansatia.db.table.personInfo;

import ru.lansatia.db.table.Column;

public enum PersonInfoRows implements Column {
    ID("_id", "INTEGER", "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT"),
    DEVICE_ID("device_id", "TEXT"),
    PERSON_ID("person_id", "TEXT"),
    NIC_NAME("nic_name", "TEXT"),
    FIRST_NAME("first_name", "TEXT"),
    LAST_NAME("last_name", "TEXT"),
    PATRONYMIC("patronymic", "TEXT"),
    /**
     * has_car is declared as BOOLEAN and is read back through CursorUtils.getBoolean in
     * PersonInfoTable.queryHasCar.
     */
    HAS_CAR("has_car", "BOOLEAN");

    private String name;
    private String type;
    /**
     * Null for every column except ID.
     */
    private String flags;

    PersonInfoRows(String name, String type) {
        this.name = name;
        this.type = type;
    }

    PersonInfoRows(String name, String type, String flags) {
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
