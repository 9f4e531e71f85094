/*
 * Parses the tasks in the data array with one shared SingleTaskParser and merges each task's rows
 * into one result. It then rewrites every task's order as consecutive positions 1 to n, ranked by
 * the original order values.
 */
package ru.lansatia.network.parser.tasks;

import com.jalnetro.networkqueue.parser.AbsParser;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.dto.GetTasksResult;
import ru.lansatia.network.parser.JsonFieldReader;

public class TasksParser extends AbsParser<GetTasksResult>  {

    @Override
    public GetTasksResult parseDataJson(JSONObject json) throws JSONException {
        GetTasksResult result = new GetTasksResult();

        SingleTaskParser singleParser = new SingleTaskParser();

        JSONArray root = JsonFieldReader.getJsonArray(json, "data");

        ArrayList<TaskIndexEntry> tempTasksToSortIndex = new ArrayList<>();

        for (int i = 0; i < root.length(); i++) {
            JSONObject taskJson = root.optJSONObject(i);

            result.add(singleParser.parseResult(taskJson.toString()));
            // Each single parse yields one task row, so entry i pairs that row's name with its
            // original order value.
            tempTasksToSortIndex.add(new TaskIndexEntry(this, result.tasksContentValuesList.get(i).get(TasksRows.NAME.getName()).toString(),
                    Integer.parseInt(result.tasksContentValuesList.get(i).get(TasksRows.INDEX.getName()).toString())));
        }

        //Sort tasks by Index
        Collections.sort(tempTasksToSortIndex);

        // Collections.sort is stable, so equal orders keep their data-array order; renumbering
        // then turns, e.g., orders 5, 2, 9 into 2, 1, 3.
        for (int i = 0; i < tempTasksToSortIndex.size(); i++) {
            tempTasksToSortIndex.get(i).setIndex(i + 1);
        }

        //Set new indexes to result
        for (int i = 0; i < result.tasksContentValuesList.size(); i++) {
            for (int j = 0; j < tempTasksToSortIndex.size(); j++) {
                // Rows are matched by name; with duplicate names each match is overwritten, so the
                // last matching entry in sorted order sets the index for all of them.
                if (result.tasksContentValuesList.get(i).get(TasksRows.NAME.getName()).equals(tempTasksToSortIndex.get(j).getName())) {
                    result.tasksContentValuesList.get(i).put(TasksRows.INDEX.getName(), tempTasksToSortIndex.get(j).getIndex());
                }
            }
        }

        return result;
    }
}
