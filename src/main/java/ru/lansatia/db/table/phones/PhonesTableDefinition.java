/*
 * Names the phones table and supplies every PhonesRows value as its column list for the shared
 * schema base.
 */
package ru.lansatia.db.table.phones;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;

public final class PhonesTableDefinition extends TableSchema {
    @Override
    public final String getTableName() {
        return "phones";
    }

    @Override
    public final Column[] getColumns() {
        return PhonesRows.values();
    }
}
