/*
 * Lists the products table columns with their names, SQL types and optional constraint text. ID
 * and NEW_QUANTITY are the only columns that carry flags.
 */
package ru.lansatia.db.table.products;

import ru.lansatia.db.table.Column;

/**
 * Товары по заданиям
 */
public enum ProductsRows implements Column {
    ID("_id", "INTEGER", "primary key autoincrement"),
    SERVER_ID("id_remote", "TEXT"),
    TASK_ID("task_id", "TEXT"),
    PRODUCT_NAME("product_name", "TEXT"),
    ARTICLE("article", "TEXT"),
    UNIT("unit", "TEXT"),
    QUANTITY("quantity", "REAL"),
    PRICE("price", "REAL"),
    /**
     * The flag string is the column's default clause, so -1 is stored when an insert leaves
     * new_quantity out.
     */
    NEW_QUANTITY("new_quantity", "INTEGER", "DEFAULT '-1'"),
    VOLUME("volume", "REAL"),
    WEIGHT("weight", "REAL"),
    MODIFY_TIMESTAMP("modify_timestamp", "INTEGER");

    private String name;
    private String type;
    /**
     * Null for columns built with the two-argument constructor.
     */
    private String flags;

    ProductsRows(String name, String type) {
        this.name = name;
        this.type = type;
    }

    ProductsRows(String name, String type, String flags) {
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
