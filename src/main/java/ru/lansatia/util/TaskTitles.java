package ru.lansatia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lansatia.db.table.tasks.TasksCursor;

public final class TaskTitles {

    /**
     * Collects the task ids of rows whose type is among the given statuses, skipping
     * divider rows. Moves the cursor, leaving it after the last row.
     */
    public static ArrayList<String> getTaskIdsByStatus(TasksCursor tasksCursor, Integer... statuses) {
        ArrayList<String> taskIds = new ArrayList<>();
        List<Integer> statusList = Arrays.asList(statuses);

        for (tasksCursor.moveToFirst(); !tasksCursor.isAfterLast(); tasksCursor.moveToNext()) {
            if (tasksCursor.hasDividerTitle()) continue;
            if (!statusList.contains(tasksCursor.getType())) continue;
            taskIds.add(tasksCursor.getTaskId());
        }

        return taskIds;
    }

    /**
     * Includes divider rows too, unlike getTaskIdsByStatus. Leaves the cursor after the last row.
     */
    public static ArrayList<String> getAllTaskIds(TasksCursor tasksCursor) {
        ArrayList<String> taskIds = new ArrayList<>();

        for (tasksCursor.moveToFirst(); !tasksCursor.isAfterLast(); tasksCursor.moveToNext()) {
            taskIds.add(tasksCursor.getTaskId());
        }

        return taskIds;
    }
}
