/*
 * Changes the delivery time window of one task. The request carries the task id and both bounds;
 * the UI step writes the window at once to the tasks and history tables, and after the request
 * finishes in background the window is written again to the tasks table only, matched on its
 * SERVER_ID column.
 */
package ru.lansatia.network.commands.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.jalnetro.networkqueue.NetworkCommandResult;

import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.requests.tasks.PutTaskDeliveryTimeRequest;

public class PutTaskDeliveryTimeCommand extends SimpleNetworkCommand<Boolean> {

    /**
     * Both bounds are stored unchanged into the TIME_FROM and TIME_TO columns.
     */
    private long dateFrom;
    private long dateTo;
    private String taskId;

    public PutTaskDeliveryTimeCommand(Context context, String id, long dateFrom, long dateTo) {
        super(new PutTaskDeliveryTimeRequest(context, id, dateFrom, dateTo));
        this.taskId = id;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    @Override
    public void rightNowInUi(Context context) {
        super.rightNowInUi(context);
        // обновляем в бд конкретное задание
        new TasksQuery().setTimeRange(context.getContentResolver(), taskId, dateFrom, dateTo);
        // обновляем в локальной истории заданий
        new TasksHistoryTable().setTimeRange(context.getContentResolver(), taskId, dateFrom, dateTo);
    }

    @Override
    public NetworkCommandResult<Boolean> afterExecuteInBg(Boolean resultOfExecute) {
        // после успешной отправки ещё раз записываем интервал в таблицу заданий
        updateTimeRange(contentResolver, taskId, dateFrom, dateTo);
        return super.afterExecuteInBg(resultOfExecute);
    }

    /**
     * Builds the two time columns and updates only rows whose SERVER_ID equals taskId; when no row
     * matches, the table is left unchanged.
     */
    private void updateTimeRange(ContentResolver contentResolver, String taskId, long dateFrom, long dateTo) {
        TasksQuery tasksQuery = new TasksQuery();
        ContentValues updates = new ContentValues();
        updates.put(TasksRows.TIME_FROM.getName(), dateFrom);
        updates.put(TasksRows.TIME_TO.getName(), dateTo);

        // The id is passed as a selection argument rather than being joined into the selection
        // string.
        tasksQuery.update(contentResolver, updates, TasksRows.SERVER_ID.getName() + " = ?",
                new String[]{taskId});
    }
}
