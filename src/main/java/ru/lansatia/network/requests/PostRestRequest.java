/*
 * Base for POST requests: uses HttpPost and replaces the default multipart content type with the
 * JSON content type resource, leaving body, params and parser to subclasses.
 */
package ru.lansatia.network.requests;

import android.content.Context;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import ru.lansatia.R;

public abstract class PostRestRequest<T> extends AbsRestRequest<T> {

    protected static final String TAG = PostRestRequest.class.getSimpleName();

    public PostRestRequest(Context context, String path) {
        super(context, path);
    }

    @Override
    public HttpRequestBase getRequestInstance() {
        return new HttpPost();
    }

    @Override
    protected String getContentType(Context context) {
        return context.getString(R.string.app_json_content_type);
    }
}
