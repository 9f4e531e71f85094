/*
 * One table column as used in create statements and projections: SQL name, type and optional extra
 * flags.
 */
package ru.lansatia.db.table;

public interface Column {

    String getType();

    String getName();

    String getFlags();
}
