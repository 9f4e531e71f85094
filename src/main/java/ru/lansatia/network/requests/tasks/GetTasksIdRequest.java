/*
 * Builds a GET request to the "tasks" endpoint whose reply TaskIdsParser turns into a
 * GetTasksResult, with no query parameters.
 */
package ru.lansatia.network.requests.tasks;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

import ru.lansatia.dto.GetTasksResult;
import ru.lansatia.network.parser.tasks.TaskIdsParser;
import ru.lansatia.network.requests.GetRestRequest;

public class GetTasksIdRequest extends GetRestRequest<GetTasksResult> {
    private static final String TAG = GetTasksIdRequest.class.getSimpleName();

    public GetTasksIdRequest(Context context) {
        super(context, "tasks");
        parser = new TaskIdsParser();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected List<NameValuePair> getParams() {
        // Returns null rather than an empty list, so, unlike GetTasksRequest, no "ids" filter is
        // ever added.
        return null;
    }
}
