/*
 * Builds a batch of delete operations, one for each table that DatabaseHelper.getAllTables
 * returns, and returns that list as the command's result without applying it.
 */
package ru.lansatia.db.dbCommand;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import ru.lansatia.db.DatabaseHelper;
import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.TableSchema;
import ru.lansatia.network.commands.SimpleSaveToDbNetworkCommand;

/**
 * Команда очистки БД.
 */
public class ClearDbCommand extends SimpleSaveToDbNetworkCommand {

    private static final String TAG = ClearDbCommand.class.getSimpleName();

    public ClearDbCommand() { super(null); }

    @Override
    public String getTag() { return TAG; }

    @Override
    public ArrayList<ContentProviderOperation> execute() {
        ArrayList<TableSchema> tables = DatabaseHelper.getAllTables();
        ArrayList<ContentProviderOperation> dbChanges = new ArrayList<>();
        ContentProviderOperation.Builder builder;

        for (TableSchema table : tables) {
            // No selection is added, so when applied this operation removes every row behind the
            // table's provider URI.
            builder = ContentProviderOperation.newDelete(LansatiaContentProvider.uriFor(table));
            dbChanges.add(builder.build());
        }

        return dbChanges;
    }
}
