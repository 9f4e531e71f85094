/*
 * Opens the app's SQLite database and builds its schema from a fixed list of table definitions,
 * each of which creates and drops itself. The same list drives first creation, version upgrades
 * and a manual reset. Upgrades and resets both drop every table and recreate it, so stored rows
 * are lost. Callers share one helper obtained through getHelper.
 */
package ru.lansatia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import ru.lansatia.db.table.TableSchema;
import ru.lansatia.db.table.productsHistory.ProductsHistoryTable;
import ru.lansatia.db.table.tasksHistory.TasksHistorySchema;
import ru.lansatia.db.table.companyInfo.CompanyInfoSchema;
import ru.lansatia.db.table.distancematrix.DistanceMatrixTable;
import ru.lansatia.db.table.gpsOptions.GpsOptionsTable;
import ru.lansatia.db.table.messages.MessagesTableDefinition;
import ru.lansatia.db.table.personInfo.PersonInfoTableDefinition;
import ru.lansatia.db.table.phones.PhonesTableDefinition;
import ru.lansatia.db.table.products.ProductsTableDefinition;
import ru.lansatia.db.table.tasks.TasksTable;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceTable;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper helper = null;

	/**
	 * Creates the helper with the given context on the first call; later calls return that same
	 * helper and ignore their context.
	 */
	public static DatabaseHelper getHelper(final Context context) {

		if (helper == null) { // Create helper
			helper = new DatabaseHelper(context);
		}
		return helper;
	}

	private static final String DATABASE_NAME = "lansatia.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which wipes and rebuilds every
	 * table.
	 */
	private static final int DATABASE_VERSION = 56;

	private ArrayList<TableSchema> tables;

	private DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Built once per helper and reused by onCreate, onUpgrade and clearDataBase.
		tables = getAllTables();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (TableSchema table : this.tables) {
			table.create(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//We don't ever upgrade data, just drop and rebuild all tables
		for (TableSchema table : this.tables) {
			table.drop(db);
		}
		this.onCreate(db);
	}

	/**
	 * Empties the database on demand with the same drop-and-recreate steps as an upgrade, but
	 * without a version change.
	 */
	public void clearDataBase() {
		final SQLiteDatabase db = getWritableDatabase();
		for (TableSchema table : this.tables) {
			table.drop(db);
		}
		this.onCreate(db);

	}

	/**
	 * Tables are created and dropped in this order; a table exists in the database only if it has
	 * an entry here.
	 */
	public static ArrayList<TableSchema> getAllTables() {
		ArrayList<TableSchema> tables = new ArrayList<TableSchema>();
		tables.add(new CompanyInfoSchema());
		tables.add(new DistanceMatrixTable());
		tables.add(new MessagesTableDefinition());
		tables.add(new PhonesTableDefinition());
		tables.add(new ProductsTableDefinition());
		tables.add(new TasksTable());
		tables.add(new GpsOptionsTable());
		tables.add(new PersonInfoTableDefinition());
		tables.add(new TasksDistanceTable());
		tables.add(new TasksHistorySchema());
		tables.add(new ProductsHistoryTable());
		return tables;
	}
	
}
