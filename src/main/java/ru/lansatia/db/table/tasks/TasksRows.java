/*
 * Lists the tasks table columns, each with a name, an SQL type, an optional constraint string and
 * a flag that says whether TasksCursor.diffFields compares it. Columns built with two arguments
 * get false for that flag, so the coordinates, timestamps, divider title, order index and user
 * type never count toward equality. ID, the server id and several address and reference columns
 * are excluded explicitly.
 */
package ru.lansatia.db.table.tasks;

import ru.lansatia.db.table.Column;

public enum TasksRows implements Column {
    ID("_id", "INTEGER", false, "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT", false),
    NAME("name", "TEXT", true),
    TYPE("type", "INTEGER", true),
    IS_DELIVERY("isDelivery", "BOOLEAN", true),
    LONGITUDE("longitude", "REAL"),
    LATITUDE("latitude", "REAL"),
    PAY_TYPE("pay_type", "INTEGER", true),
    NEED_TO_PAY("need_to_pay", "BOOLEAN", true),
    CONTACT_INFO("contact_info", "TEXT", true),
    STATION("station", "TEXT", true),
    TIME_FROM("time_from", "INTEGER", true),
    TIME_TO("time_to", "INTEGER", true),
    NOTE("note", "TEXT", true),
    ROOM("room", "TEXT", true),
    BUILDING("building", "TEXT", true),
    FLOOR("floor", "TEXT", true),
    DOOR("door", "TEXT", true),
    STREET("street", "TEXT", true),
    FORMATTED_ADDRESS("address", "TEXT", false),
    DELIVERY_REASON("delivery_reason", "TEXT", false),
    DELIVERY_PRICE("delivery_price", "INTEGER", true),
    MODIFIED_BY("modified_by", "TEXT", false),
    FOREIGN_PHONES_FIELD("foreign_phones_field", "TEXT", false),
    FOREIGN_PRODUCTS_FIELD("foreign_products_field", "TEXT", false),
    COUNTRY("country", "TEXT", true),
    TOWN("town", "TEXT", true),
    REGION("region", "TEXT", true),
    HOUSING("housing", "TEXT", true),
    DELIVERED_TIME("delivered_time", "INTEGER"),
    CREATED_TIMESTAMP("created_timestamp", "INTEGER"),
    MODIFY_TIMESTAMP("modify_timestamp", "INTEGER"),
    LOCAL_TIMESTAMP("local_timestamp", "INTEGER"),
    DIVIDER_TITLE("divider_title", "TEXT"),
    INDEX("order_index", "INTEGER"),
    USER_TYPE("user_type", "INTEGER");

    private String name;
    private String type;
    /**
     * Null unless the four-argument constructor is used, and only ID uses it.
     */
    private String flags;
    /**
     * Every constructor path sets this flag, so isInvolvedInComparing never returns null for the
     * declared constants.
     */
    private Boolean isInvolvedInComparing;

    TasksRows(String name, String type, Boolean isInvolvedInComparing) {
        this.name = name;
        this.type = type;
        this.isInvolvedInComparing = isInvolvedInComparing;
    }

    /**
     * Sets the comparison flag to false by default, which leaves the column out of diffFields.
     */
    TasksRows(String name, String type) {
        this(name, type, false);
    }

    TasksRows(String name, String type, Boolean isInvolvedInComparing, String flags) {
        this(name, type, isInvolvedInComparing);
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

    /**
     * Read by TasksCursor.diffFields to choose which columns to compare.
     */
    public final Boolean isInvolvedInComparing() {
        return isInvolvedInComparing;
    }
}
