/*
 * Builds a PUT to "tasks/SetTaskDeliveringTime" that sets one task's delivery window, sending the
 * task id and the from and to times as ISO strings. The body is read from the public fields when
 * getBody runs, so changes made to them after construction still reach the request.
 */
package ru.lansatia.network.requests.tasks;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.network.parser.SimpleOkResultParser;
import ru.lansatia.network.requests.PutRestRequest;
import ru.lansatia.util.IsoDateUtil;

public class PutTaskDeliveryTimeRequest extends PutRestRequest<Boolean> {

    protected static final String TAG = PutTaskDeliveryTimeRequest.class.getSimpleName();

    /**
     * Time values handed to IsoDateUtil.formatIso; nothing checks that dateFrom comes before
     * dateTo.
     */
    public long dateFrom;
    public long dateTo;
    public String taskId;

    private PutTaskDeliveryTimeRequest(Context context) {
        super(context, "tasks/SetTaskDeliveringTime");
        parser = new SimpleOkResultParser();
    }

    public PutTaskDeliveryTimeRequest(Context context, String taskId, long dateFrom, long dateTo) {
        this(context);
        this.taskId = taskId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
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
    protected String getBody() {
        // If a JSONException occurs, the trace is printed and null is returned as the body.
        String result = null;
        try {
            JSONObject jBody = new JSONObject();
            // Keys are lowercase here, while PutPredictionTimeRequest and PutTaskStatusRequest
            // send "Id".
            jBody.put("id", taskId);
            jBody.put("from", IsoDateUtil.formatIso(dateFrom));
            jBody.put("to", IsoDateUtil.formatIso(dateTo));

            result = jBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
