/*
 * Sends a status change for one or several tasks and mirrors it in the local tasks and history
 * tables. setParams keeps a list of ids with any status, while setParamsForRejectStatus keeps one
 * task with status 6 plus a reason, description and notified flag; both also configure the
 * request. The UI step writes the new type, with the current time for statuses 5 and 6, then
 * renumbers every task from 1 in the order the tasks query returns them.
 */
package ru.lansatia.network.commands.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.requests.tasks.PutTaskStatusRequest;

public class PutTaskStatusCommand extends SimpleNetworkCommand<Boolean> {

    private int newType;
    private ArrayList<String> tasksIds;
    private String description;
    private String taskId;
    private String reason;
    private Boolean isNotificated;

    /**
     * The single id is wrapped in a mutable list and handled through the list path.
     */
    public PutTaskStatusCommand(Context context, String taskId, int newType) {
        this(context, new ArrayList<>(Arrays.asList(taskId)), newType);
    }

    public PutTaskStatusCommand(Context context, String taskId,
                                String reason, String description, Boolean isNotificated) {
        super(new PutTaskStatusRequest(context));
        setParamsForRejectStatus(taskId, reason,  description, isNotificated);
    }

    /**
     * Leaves the parameters unset; setParams is called later, as the sync command does before each
     * execute.
     */
    public PutTaskStatusCommand(Context context) {
        super(new PutTaskStatusRequest(context));
    }

    public PutTaskStatusCommand(Context context, ArrayList<String> tasksIds, int newType) {
        super(new PutTaskStatusRequest(context));
        setParams(tasksIds, newType);
    }

    @Override
    public void rightNowInUi(Context context) {
        super.rightNowInUi(context);
        // Other statuses write 0 as the delivered time.
        long timestamp = 0;
        // для статусов 5 и 6 запоминаем текущее время
        if(newType == 5 || newType == 6) {
            timestamp = System.currentTimeMillis();
        }
        TasksQuery tasksQuery = new TasksQuery();
        // The history table is used through the tasks query type, so the same update methods apply
        // to both tables.
        TasksQuery tasksHistoryTable = new TasksHistoryTable();
        // taskId is set only by setParamsForRejectStatus, and setParams leaves it as it is, so
        // once set this single-task branch is taken.
        if (taskId != null){
                tasksQuery.setTypeAndDeliveredTime(context.getContentResolver(), taskId, newType, timestamp);
                tasksHistoryTable.setTypeAndDeliveredTime(context.getContentResolver(), taskId, newType, timestamp);
        }
        else{
            tasksQuery.setTypeAndDeliveredTimeForIds(context.getContentResolver(), tasksIds, newType, timestamp);
            tasksHistoryTable.setTypeAndDeliveredTimeForIds(context.getContentResolver(), tasksIds, newType, timestamp);
        }

        // проходим по курсору и назначаем новые индексы его записям
        TasksCursor cursor = TasksCursor.from(new TasksQuery().query(context.getContentResolver()));
        cursor.moveToFirst();
        // Example: three tasks in query order receive indexes 1, 2 and 3, and each index is
        // written to both tables under the same task id.
        for(int i = 0; i < cursor.getCount(); i++) {
            tasksQuery.setIndex(context.getContentResolver(), cursor.getTaskId(), i + 1);
            tasksHistoryTable.setIndex(context.getContentResolver(), cursor.getTaskId(), i + 1);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void setParamsForRejectStatus(String taskId, String reason, String description, Boolean isNotificated) {
        ((PutTaskStatusRequest) restRequest).setParamsForRejectStatus(taskId, reason, description, isNotificated);
        // The reject status is fixed at 6, so rightNowInUi also records the current time for it.
        this.newType = 6;
        this.description = description;
        this.taskId = taskId;
        this.reason = reason;
        this.isNotificated = isNotificated;
    }

    public void setParams(ArrayList<String> tasksIds, int status) {
        ((PutTaskStatusRequest) restRequest).setParams(tasksIds, status);
        this.newType = status;
        // The list is kept by reference and is not copied, so later changes to it by the caller
        // are seen here.
        this.tasksIds = tasksIds;
    }
}
