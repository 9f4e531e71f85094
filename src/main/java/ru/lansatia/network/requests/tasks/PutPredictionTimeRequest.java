/*
 * Builds a PUT to "tasks/SetExecutionDate" carrying, for each task id, a predicted time that
 * IsoDateUtil.formatIso turns into an ISO string. The body is a JSON array of {Id, DateTime}
 * objects, and SimpleOkResultParser turns the reply into a Boolean.
 */
package ru.lansatia.network.requests.tasks;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.network.parser.SimpleOkResultParser;
import ru.lansatia.network.requests.PutRestRequest;
import ru.lansatia.util.IsoDateUtil;

public class PutPredictionTimeRequest extends PutRestRequest<Boolean> {

    private static final String TAG = PutPredictionTimeRequest.class.getSimpleName();

    /**
     * Maps a task id to a time value for IsoDateUtil.formatIso; a null value throws when it is
     * unboxed to long in getBody.
     */
    private HashMap<String, Long> taskPredictionsHashMap;

    private PutPredictionTimeRequest(Context context) {
        super(context, "tasks/SetExecutionDate");
        parser = new SimpleOkResultParser();
    }

    public PutPredictionTimeRequest(Context context, HashMap<String, Long> taskPredictionsHashMap) {
        this(context);
        this.taskPredictionsHashMap = taskPredictionsHashMap;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    protected String getBody() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // HashMap iteration order is unspecified, so the array order can differ from insertion
        // order; an empty map yields [].
        for (String idTask : taskPredictionsHashMap.keySet()) {
            JSONObject json = new JSONObject();

            json.put("Id", idTask);
            long dateTime = taskPredictionsHashMap.get(idTask);
            json.put("DateTime", IsoDateUtil.formatIso(dateTime));
            jsonArray.put(json);
        }
        return jsonArray.toString();
    }
}
