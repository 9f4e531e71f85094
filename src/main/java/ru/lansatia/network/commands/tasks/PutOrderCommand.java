/*
 * Sends a new task ordering to the server and, in the UI step, immediately writes the same mapping
 * as index updates to the tasks table and the task history table, so the local order changes
 * without waiting for the request.
 */
package ru.lansatia.network.commands.tasks;

import android.content.Context;

import java.util.HashMap;

import ru.lansatia.db.table.tasksHistory.TasksHistoryTable;
import ru.lansatia.db.table.tasks.TasksQuery;
import ru.lansatia.network.commands.SimpleNetworkCommand;
import ru.lansatia.network.requests.tasks.PutOrderRequest;

public class PutOrderCommand extends SimpleNetworkCommand<Boolean> {

    /**
     * The same map is given to the request and to both local index updates, so the server and
     * local order come from one source.
     */
    private HashMap<Integer, String> orderedTasksIds;

    public PutOrderCommand(Context context, HashMap<Integer, String> orderedTasksIds) {
        super(new PutOrderRequest(context, orderedTasksIds));
        this.orderedTasksIds = orderedTasksIds;
    }

    @Override
    public void rightNowInUi(Context context) {
        super.rightNowInUi(context);
        // сохраняем переупорядоченный список
        new TasksQuery().applyIndexUpdates(context.getContentResolver(), orderedTasksIds);
        // обновление индекса в локальной истории заданий
        new TasksHistoryTable().applyIndexUpdates(context.getContentResolver(), orderedTasksIds);
    }
}
