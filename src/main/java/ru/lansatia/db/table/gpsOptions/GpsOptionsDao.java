/*
 * Binds the inherited table operations to the GPS options schema.
 */
package ru.lansatia.db.table.gpsOptions;

import ru.lansatia.db.table.AbstractTable;

public final class GpsOptionsDao extends AbstractTable {
    public GpsOptionsDao() {
        this.schema = new GpsOptionsTable();
    }
}
