/*
 * Base for PUT requests with a Serializable result type: uses HttpPut, sends the JSON content
 * type, and by default supplies an empty body that subclasses can override.
 */
package ru.lansatia.network.requests;

import android.content.Context;

import java.io.Serializable;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

import ru.lansatia.R;

public abstract class PutRestRequest<T extends Serializable> extends AbsRestRequest<T> {

    public PutRestRequest(Context context, String path) {
        super(context, path);
    }

    @Override
    public HttpRequestBase getRequestInstance() {
        return new HttpPut();
    }

    @Override
    protected String getContentType(Context context) {
        return context.getString(R.string.app_json_content_type);
    }

    @Override
    protected String getBody() throws JSONException {
        return "";
    }
}
