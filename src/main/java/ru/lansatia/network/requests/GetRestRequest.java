/*
 * Base for GET requests: supplies HttpGet, which has no body, so prepareRequest never calls
 * getBody and its exception is not reached there.
 */
package ru.lansatia.network.requests;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class GetRestRequest<T> extends AbsRestRequest<T> {

    protected static final String TAG = GetRestRequest.class.getSimpleName();

    public GetRestRequest(Context context, String path) {
        super(context, path);
    }

    @Override
    public HttpRequestBase getRequestInstance() {
        return new HttpGet();
    }

    @Override
    protected String getBody() {
        throw new RuntimeException("Doesn't support");
    }

}
