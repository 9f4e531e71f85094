/*
 * Posts a push registration id to push/subscribe as a JSON body and reads the reply with
 * SimpleOkResultParser into a Boolean. The id is held from construction until getBody builds the
 * body.
 */
package ru.lansatia.network.requests.settings;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.network.parser.SimpleOkResultParser;
import ru.lansatia.network.requests.PostRestRequest;

/**
 * Subscribes the device's push registration id as {"regId"}.
 */
public class GetPushSubscriptionRequest extends PostRestRequest<Boolean> {
    private static final String TAG = GetPushSubscriptionRequest.class.getSimpleName();

    private String registrationId;

    public GetPushSubscriptionRequest(Context context, String registrationId) {
        super(context, "push/subscribe");
        parser = new SimpleOkResultParser();
        this.registrationId = registrationId;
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
        // The body is {"regId": id}; org.json drops a null value, so a null id gives {}.
        return new JSONObject().put("regId", registrationId).toString();
    }
}
