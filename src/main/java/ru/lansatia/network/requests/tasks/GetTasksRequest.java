/*
 * Builds a GET request to the same "tasks" endpoint as GetTasksIdRequest, but parsed by
 * TasksParser and filtered by one "ids" query parameter per task id in tasksIds. The ids come from
 * a constructor or from setTasksIds, and they must be in place before getParams is called.
 */
package ru.lansatia.network.requests.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ru.lansatia.dto.GetTasksResult;
import ru.lansatia.network.parser.tasks.TasksParser;
import ru.lansatia.network.requests.GetRestRequest;

public class GetTasksRequest extends GetRestRequest<GetTasksResult> {
    protected static final String TAG = GetTasksRequest.class.getSimpleName();

    /**
     * Starts empty, so the one-argument constructor yields a request with no ids parameters.
     */
    protected ArrayList<String> tasksIds = new ArrayList<>();

    public GetTasksRequest(Context context) {
        super(context, "tasks");
        parser = new TasksParser();
    }

    public GetTasksRequest(Context context, ArrayList<String> tasksIds) {
        this(context);
        // Keeps the caller's list itself, not a copy, so later changes to that list show up in the
        // parameters.
        this.tasksIds = tasksIds;
    }

    public GetTasksRequest(Context context, String taskId) {
        this(context);
        // Adds to the list that the field initializer created, giving a filter on exactly one id.
        tasksIds.add(taskId);
    }

    public void setTasksIds(ArrayList<String> tasksIds) {
        this.tasksIds = tasksIds;
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<>();
        // tasksIds must not be null. The key repeats: ids "a" and "b" give two pairs, ids=a and
        // ids=b.
        for (String taskId : tasksIds) {
            params.add(new BasicNameValuePair("ids", taskId));
        }
        return params;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
