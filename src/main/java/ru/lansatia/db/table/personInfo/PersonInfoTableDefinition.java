/*
 * Names the person_info table and supplies every PersonInfoRows value as its column list for the
 * shared schema base.
 */
package ru.lansatia.db.table.personInfo;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;

/**
 * Описание таблицы person_info
 */
public final class PersonInfoTableDefinition extends TableSchema {
    @Override
    public final String getTableName() {
        return "person_info";
    }

    @Override
    public final Column[] getColumns() {
        return PersonInfoRows.values();
    }
}
