/*
 * Synchronises the local tasks, phones and products tables with the server. beforeExecuteInBg
 * records the remote ids already stored locally. execute then fetches the list of task ids,
 * requests the full tasks for those ids, and builds for each table one delete of ids missing from
 * the response plus one update per received row; new tasks with type 0, 1 or no type are reported
 * back with status 2. afterExecuteInBg applies the batch, a failure caused by NotFoundException
 * clears all three tables, and the UI step may store the current location and starts the overlay
 * service.
 */
package ru.lansatia.network.commands.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.exception.NotFoundException;
import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.TransportException;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.db.LansatiaContentProvider;
import ru.lansatia.db.table.AbstractTable;
import ru.lansatia.db.table.phones.PhonesCursor;
import ru.lansatia.db.table.phones.PhonesRows;
import ru.lansatia.db.table.phones.PhonesTable;
import ru.lansatia.db.table.products.ProductsCursor;
import ru.lansatia.db.table.products.ProductsTable;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.dto.GetTasksResult;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.requests.tasks.GetTasksIdRequest;
import ru.lansatia.network.requests.tasks.GetTasksRequest;
import ru.lansatia.notification.NotificationOverlayService;
import ru.lansatia.util.LocationPrefs;

public class GetAllTasksCommand extends
        SimpleNetworkCommand<ArrayList<ContentProviderOperation>> {

    private static final String TAG = GetAllTasksCommand.class.getSimpleName();

    private GetTasksIdRequest getTasksIdRequest;
    private GetTasksRequest getTasksRequest;
    private PutTaskStatusCommand putTaskStatusCommand;
    /**
     * Local id snapshots filled by beforeExecuteInBg; execute compares server ids against them, so
     * they must be loaded before execute runs.
     */
    private List<String> localTasksIds;
    private List<String> localPhonesIds;
    private List<String> localProductsIds;
    private LatLngSerializable currentLocation;
    /**
     * Number of full tasks in the last response, read later by afterExecuteInUi to decide whether
     * to overwrite the stored location.
     */
    private int serverTasksCount = 0;

    public GetAllTasksCommand(Context context, LatLngSerializable currentLocation) {
        // No request is passed to the base command; execute runs its own two requests instead.
        super(null);
        // This instance is reused by sendNewTasksStatus, which sets its parameters on each call.
        putTaskStatusCommand = new PutTaskStatusCommand(context);
        getTasksIdRequest = new GetTasksIdRequest(context);
        getTasksRequest = new GetTasksRequest(context);
        this.currentLocation = currentLocation;
    }

    @Override
    public void beforeExecuteInBg() {
        super.beforeExecuteInBg();
        localTasksIds = loadLocalTasksIds(contentResolver);
        localPhonesIds = loadLocalPhonesIds(contentResolver);
        localProductsIds = loadLocalProductsIds(contentResolver);
    }

    @Override
    public ArrayList<ContentProviderOperation> execute() throws ParseException, TransportException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The first response is only read for its "id_remote" values, which become the ids for the
        // second request.
        GetTasksResult tasksIdResult = getTasksIdRequest.execute();

        ArrayList<String> serverTasksIds = new ArrayList<>();
        for (ContentValues content : tasksIdResult.tasksContentValuesList) {
            serverTasksIds.add(content.getAsString("id_remote"));
        }

        getTasksRequest.setTasksIds(serverTasksIds);
        GetTasksResult result = getTasksRequest.execute();
        // Only tasks are counted; phones and products in the same response do not affect this
        // value.
        serverTasksCount = result.tasksContentValuesList.size();

        // Each table contributes its delete first and its updates after, so stale rows are removed
        // before the received rows are written.
        operations.addAll(buildSyncOperations(new TasksQuery(), result.tasksContentValuesList, localTasksIds));
        operations.addAll(buildSyncOperations(new PhonesTable(), result.phonesContentValuesList, localPhonesIds));
        operations.addAll(buildSyncOperations(new ProductsTable(), result.productsContentValuesList, localProductsIds));
        // Runs inside execute, before the operations are applied; its own failures are caught, so
        // the sync result is still returned.
        sendNewTasksStatus(result.tasksContentValuesList);
        return operations;
    }

    /**
     * Отправляет статус 2 для полученных заданий с типом 0 или 1, а также без типа
     */
    private void sendNewTasksStatus(List<ContentValues> newTasks) {
        ArrayList<String> tasksIds = new ArrayList<>();
        for (ContentValues content : newTasks) {
            String id = content.getAsString("id_remote");
            Integer type = content.getAsInteger(TasksRows.TYPE.getName());
            // Example: type 3 is skipped, while type 0, type 1 or a missing type keeps the id in
            // the list.
            if (type != null && type != 0 && type != 1)
                continue;
            tasksIds.add(id);
        }
        if (!tasksIds.isEmpty()) {
            // Status 2 is sent in one call for all collected ids; nothing is sent when the list is
            // empty.
            putTaskStatusCommand.setParams(tasksIds, 2);
            try {
                putTaskStatusCommand.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: local ids [a, b, c] and received ids [b, d] give a delete for [a, c] followed by
     * updates for b and d.
     */
    private static List<ContentProviderOperation> buildSyncOperations(AbstractTable table,
                                                                      List<ContentValues> newData,
                                                                      List<String> localIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        List<String> newDataIds = extractRemoteIds(newData);

        // Copies localIds so the snapshot itself is left unchanged; removeAll drops every
        // occurrence of each received id.
        List<String> removedIds = new ArrayList<>(localIds);
        removedIds.removeAll(newDataIds);
        // One delete operation is added whatever the size of removedIds, including when it is
        // empty.
        operations.add(table.newDeleteByIds(removedIds));
        operations.addAll(buildInsertOperations(table, newData));
        return operations;
    }

    private static List<ContentProviderOperation> buildInsertOperations(AbstractTable table,
                                                                        List<ContentValues> newData) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        for (ContentValues contentValues : newData) {
            String remoteId = contentValues.getAsString("id_remote");
            // An update by remote id; the content provider inserts the row when none matches.
            operations.add(table.newUpdateByRemoteId(remoteId)
                    .withValues(contentValues)
                    .build());
        }
        return operations;
    }

    @Override
    public NetworkCommandResult<ArrayList<ContentProviderOperation>> afterExecuteInBg(
            ArrayList<ContentProviderOperation> resultOfExecute) {
        // Applies the operations in the order execute built them: deletes and updates for tasks,
        // then phones, then products.
        LansatiaContentProvider.applyBatch(contentResolver, resultOfExecute);
        return super.afterExecuteInBg(resultOfExecute);
    }

    @Override
    public NetworkCommandResult<ArrayList<ContentProviderOperation>> onExecuteFailedInBg(
            Exception exception) {
        // Only the cause is checked, not the exception itself; in that case all three tables are
        // emptied before the base handling runs.
        if (exception.getCause() instanceof NotFoundException) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(new TasksQuery().newDeleteOperation());
            operations.add(new PhonesTable().newDeleteOperation());
            operations.add(new ProductsTable().newDeleteOperation());
            LansatiaContentProvider.applyBatch(contentResolver, operations);
        }
        return super.onExecuteFailedInBg(exception);
    }

    private static List<String> loadLocalTasksIds(ContentResolver contentResolver) {
        List<String> localIds = new ArrayList<>();
        TasksCursor cursor = TasksCursor.from(new TasksQuery().query(contentResolver));
        // With standard cursor behaviour, an empty result leaves the cursor after its last row, so
        // the loop is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            localIds.add(cursor.getTaskId());
            cursor.moveToNext();
        }
        cursor.close();
        return localIds;
    }

    private static List<String> loadLocalPhonesIds(ContentResolver contentResolver) {
        List<String> localIds = new ArrayList<>();
        PhonesCursor cursor = PhonesCursor.wrap(new PhonesTable().query(contentResolver));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Phones are identified by their SERVER_ID column, the same remote id that the delete
            // in buildSyncOperations compares against.
            int columnIndex = cursor.getColumnIndex(PhonesRows.SERVER_ID.getName());
            String phoneId = cursor.getString(columnIndex);
            localIds.add(phoneId);
            cursor.moveToNext();
        }
        cursor.close();
        return localIds;
    }

    private static List<String> loadLocalProductsIds(ContentResolver contentResolver) {
        List<String> localIds = new ArrayList<>();
        ProductsCursor cursor = ProductsCursor.wrap(new ProductsTable().query(contentResolver));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            localIds.add(cursor.getServerId());
            cursor.moveToNext();
        }
        cursor.close();
        return localIds;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Rows without "id_remote" contribute null entries, which then take part in the removeAll
     * comparison like any other id.
     */
    private static List<String> extractRemoteIds(List<ContentValues> tasks) {
        List<String> ids = new ArrayList<>();
        for(ContentValues task : tasks) {
            ids.add(task.getAsString("id_remote"));
        }
        return ids;
    }

    @Override
    public void afterExecuteInUi(NetworkCommandResult resultOfExecute, Context context) {
        super.afterExecuteInUi(resultOfExecute, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The location is saved when none is stored yet; otherwise only when the server returned
        // tasks but the local tasks table has no rows. Example: stored location present,
        // serverTasksCount 3, local count 0, so it is overwritten.
        if (currentLocation != null) {
            if (LocationPrefs.getLocation(prefs) == null) {
                LocationPrefs.saveLocation(prefs, currentLocation);
            } else {
                if (serverTasksCount > 0) { // вернулись какие-то задания с сервера
                    Cursor cursor = new TasksQuery().query(contentResolver);
                    if (cursor.getCount() == 0) { // в локальной базе нет заданий
                        LocationPrefs.saveLocation(prefs, currentLocation);
                    }
                    cursor.close();
                }
            }
        }
        // Started whatever happened in the location branch above.
        NotificationOverlayService.start(context);
    }
}
