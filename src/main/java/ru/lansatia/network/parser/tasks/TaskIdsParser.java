/*
 * Reads the data array of a task list response into light task rows holding only id, type,
 * modification time, modifier and task number, with no products or phones; one row is added per
 * array element, in order.
 */
package ru.lansatia.network.parser.tasks;

import android.content.ContentValues;

import com.jalnetro.networkqueue.parser.AbsParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.dto.GetTasksResult;
import ru.lansatia.network.parser.JsonFieldReader;

public class TaskIdsParser extends AbsParser<GetTasksResult> {

    @Override
    public GetTasksResult parseDataJson(JSONObject json) throws JSONException {
        GetTasksResult result = new GetTasksResult();

        JSONArray root = JsonFieldReader.getJsonArray(json, "data");

        for (int i = 0; i < root.length(); i++) {
            JSONObject jsonTask = root.optJSONObject(i);

            ContentValues values = new ContentValues();

            String id = JsonFieldReader.getTrimmedString(jsonTask, "id");
            values.put(TasksRows.SERVER_ID.getName(), id);
            // As in the full task parse, the type is the first element of the state array, and an
            // empty array throws JSONException.
            values.put(TasksRows.TYPE.getName(), JsonFieldReader.getJsonArray(jsonTask, "state").getInt(0));
            values.put(TasksRows.MODIFY_TIMESTAMP.getName(), JsonFieldReader.getTimestamp(jsonTask, "modifiedOn"));
            values.put(TasksRows.MODIFIED_BY.getName(), JsonFieldReader.getTrimmedString(jsonTask, "modifiedBy"));
            values.put(TasksRows.NAME.getName(), JsonFieldReader.getTrimmedString(jsonTask, "taskNumber"));

            result.tasksContentValuesList.add(values);
        }
        return result;
    }
}
