package ru.lansatia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lansatia.db.table.tasks.TasksCursor;

public final class TaskTitles {

    /**
     * Collects task ids (not titles) of rows whose type is among the given statuses, skipping
     * divider rows. Moves the cursor, leaving it after the last row.
     */
    public static ArrayList<String> getTitlesByStatus(TasksCursor tasksCursor, Integer... statuses) {
        ArrayList<String> titles = new ArrayList<>();
        List<Integer> statusList = Arrays.asList(statuses);

        for (tasksCursor.moveToFirst(); !tasksCursor.isAfterLast(); tasksCursor.moveToNext()) {
            if (tasksCursor.hasDividerTitle()) continue;
            if (!statusList.contains(tasksCursor.getType())) continue;
            titles.add(tasksCursor.getTaskId());
        }

        return titles;
    }

    /**
     * Includes divider rows too, unlike getTitlesByStatus. Leaves the cursor after the last row.
     */
    public static ArrayList<String> getAllTitles(TasksCursor tasksCursor) {
        ArrayList<String> titles = new ArrayList<>();

        for (tasksCursor.moveToFirst(); !tasksCursor.isAfterLast(); tasksCursor.moveToNext()) {
            titles.add(tasksCursor.getTaskId());
        }

        return titles;
    }
}
