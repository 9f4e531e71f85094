/*
 * Describes the messages table for the shared schema base: the table name and every MessagesRows
 * value as its columns, in declaration order.
 */
package ru.lansatia.db.table.messages;

import ru.lansatia.db.table.Column;
import ru.lansatia.db.table.TableSchema;

public final class MessagesTableDefinition extends TableSchema {
    @Override
    public final String getTableName() {
        return "messages";
    }

    @Override
    public final Column[] getColumns() {
        return MessagesRows.values();
    }
}
