/*
 * Lists the company_info columns in declaration order, each with its SQL name, type and optional
 * flags. TableSchema renders them into the create statement and into projection arrays.
 */
package ru.lansatia.db.table.companyInfo;

import ru.lansatia.db.table.Column;

public enum CompanyInfoRows implements Column{
    /**
     * Only this column has flags, giving "_id INTEGER primary key autoincrement".
     */
    ID("_id", "INTEGER", "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT"),
    TOWN_CODE("town_code", "TEXT"),
    USERNAME("username", "TEXT"),
    TOWN("town", "TEXT"),
    COUNTRY_CODE("country_code", "TEXT"),
    PHONE("phone", "TEXT"),
    SMS_TEMPLATE("sms_template", "TEXT"),
    DELIVERY_TIME_FROM("delivery_time_from", "INTEGER"),
    DELIVERY_TIME_TO("delivery_time_to", "INTEGER"),
    DEFAULT_WAREHOUSE_LATITUDE("default_warehouse_latitude", "REAL"),
    DEFAULT_WAREHOUSE_LONGITUDE("default_warehouse_longitude", "REAL"),
    DEFAULT_WAREHOUSE_ADDRESS("default_warehouse_address", "TEXT"),
    EXTRA_DELIVERY_TIME("extra_delivery_time", "INTEGER");

    private String type;
    private String name;
    private String flags;

    /**
     * Leaves flags null, which TableSchema skips when writing the column definition.
     */
    private CompanyInfoRows(String name, String type) {
        this.name = name;
        this.type = type;
    }

    private CompanyInfoRows(String name, String type, String flags) {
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
