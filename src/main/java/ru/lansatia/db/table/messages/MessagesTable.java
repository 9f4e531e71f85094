/*
 * Binds the shared table base class to the messages schema by setting its inherited schema field.
 */
package ru.lansatia.db.table.messages;

import ru.lansatia.db.table.AbstractTable;

public final class MessagesTable extends AbstractTable {
    public MessagesTable() {
        schema = new MessagesTableDefinition();
    }
}
