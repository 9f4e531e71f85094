/*
 * Builds a PUT to "tasks/setstate" that sets one state code on one or more tasks, sending a JSON
 * array with one object per id. Callers configure it before the body is built, using setParams for
 * a batch or setParamsForRejectStatus for a single task. The reason, comment and notification flag
 * are copied into every object, and SimpleOkResultParser turns the reply into a Boolean.
 */
package ru.lansatia.network.requests.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.network.parser.SimpleOkResultParser;
import ru.lansatia.network.requests.PutRestRequest;

public class PutTaskStatusRequest extends PutRestRequest<Boolean> {
    protected static final String TAG = PutTaskStatusRequest.class.getSimpleName();

    /**
     * Starts empty, so without a setter call getBody yields [].
     */
    private ArrayList<String> ids = new ArrayList<>();
    private int status;
    private String description;
    private String reason;
    /**
     * Boxed so that null can mean the flag is left out of the body.
     */
    private Boolean isNotificated;

    public PutTaskStatusRequest(Context context) {
        super(context, "tasks/setstate");
        parser = new SimpleOkResultParser();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Appends to ids instead of replacing them and fixes the state at 6. Calling it twice sends
     * both ids, each with the later reason, comment and flag.
     */
    public void setParamsForRejectStatus(String taskId, String reason, String description, Boolean isNotificated) {
        ids.add(taskId);
        this.status = 6;
        this.description = description;
        this.reason = reason;
        this.isNotificated = isNotificated;
    }

    /**
     * Replaces the list with the caller's own list and leaves reason, description and flag as they
     * were, so they still go out if set earlier.
     */
    public void setParams(ArrayList<String> taskIds, int status) {
        this.ids = taskIds;
        this.status = status;
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    protected String getBody() {
        String data = null;
        try {
            JSONArray jArr = new JSONArray();
            for (String id : ids) {
                JSONObject jObj = new JSONObject();

                jObj.put("Id", id);
                jObj.put("State", status);
                // Null or empty reason and description are left out; for example, reason "x" with
                // no description gives {Id, State, Reason}.
                if (!TextUtils.isEmpty(reason)) {
                    jObj.put("Reason", reason);
                }
                if (!TextUtils.isEmpty(description)) {
                    jObj.put("Comment", description);
                }
                if (isNotificated != null) {
                    jObj.put("isNotificated", isNotificated);
                }
                jArr.put(jObj);
            }
            data = jArr.toString();
        } catch (JSONException ignored) {}
        return data;
    }

}
