/*
 * Names the GPS options table and lists its columns from the enum, without overriding constraints.
 */
package ru.lansatia.db.table.gpsOptions;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;

public final class GpsOptionsTable extends TableSchema {
    @Override
    public String getTableName() {
        return "gps_options";
    }

    @Override
    public Column[] getColumns() {
        return GpsOptionsRows.values();
    }
}
