/*
 * Base for HTTP calls: the constructor builds the full URL from the root url resource and sets
 * default headers, and execute runs prepareRequest, loadFromServer and parseResponseString in that
 * order. Subclasses choose the HTTP method, query parameters and body, and may override the
 * content type or signRequest; parser is theirs to set. Failures surface as
 * CreatingRequestException while building, TransportException on I/O errors and ParseException
 * while parsing.
 */
package ru.lansatia.network.requests;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalnetro.networkqueue.exception.CreatingRequestException;
import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.TransportException;
import com.jalnetro.networkqueue.parser.Parser;
import com.jalnetro.networkqueue.restRequests.RestRequest;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

import ru.lansatia.R;
import ru.lansatia.network.HttpClientHelper;
import ru.lansatia.util.AppInfo;
import ru.lansatia.util.DebugLog;

public abstract class AbsRestRequest<T> implements RestRequest<T> {

    protected static final String TAG = AbsRestRequest.class.getSimpleName();

    /**
     * Headers added to every request; filled in the constructor and read only when the request is
     * prepared, so changes made before execute still apply.
     */
    protected Map<String, String> headers;
    protected String requestUrl;
    /**
     * May stay null, in which case execute returns null without parsing.
     */
    protected Parser<T> parser;

    public AbsRestRequest(Context context, String path) {
        DebugLog.log();
        headers = new HashMap<>();
        setFullRequestUrl(context, path);
        setDefaultHeaders(context);
    }

    protected void setDefaultHeaders(Context context) {
        headers.put("Content-Type", getContentType(context));
        headers.put(context.getString(R.string.app_version_header), String.valueOf(AppInfo.getVersionCode(context)));
        // Raw offset of the default zone in whole minutes, without daylight saving, e.g. UTC+3
        // gives 10800000 / 60000 = 180.
        headers.put(context.getString(R.string.time_zone_offset_header), String.valueOf(TimeZone.getDefault().getRawOffset() / DateUtils.MINUTE_IN_MILLIS));
    }

    protected String getContentType(Context context) {
        return context.getString(R.string.app_multipart_content_type);
    }

    protected void setFullRequestUrl(Context context, String path) {
        // The path is appended as is, so any separator between root url and path must come from
        // one of them.
        requestUrl = context.getString(R.string.root_url).concat(path);
    }

    @Override
    public T execute() throws ParseException, TransportException {
        DebugLog.log();
        HttpRequestBase request = prepareRequest();
        String jsonString = loadFromServer(request);
        T result = parseResponseString(jsonString);
        DebugLog.log();
        return result;
    }

    protected HttpRequestBase prepareRequest() {
        try {
            HttpRequestBase request = getRequestInstance();

            List<NameValuePair> qparams = getParams();
            String url = "".concat(requestUrl);

            if (qparams != null) {
                // Query params are UTF-8 form-encoded after a '?'; null params add no query
                // string, while an empty list still appends a bare '?'.
                url = url.concat("?").concat(URLEncodedUtils.format(qparams, HTTP.UTF_8));
            }
            request.setURI(signRequest(new URI(url)));

            for (String headerKey : headers.keySet()) {
                String headerValue = headers.get(headerKey);
                DebugLog.log();
                request.addHeader(new BasicHeader(headerKey, headerValue));
            }

            DebugLog.log();

            // Only methods that carry a body, such as POST and PUT, ask for getBody, so GET
            // subclasses never reach it.
            if (request instanceof HttpEntityEnclosingRequestBase) {
                String body = getBody();
                StringEntity stringEntity = new StringEntity(body, HTTP.UTF_8);
                ((HttpEntityEnclosingRequestBase) request).setEntity(stringEntity);
                DebugLog.log();
            }

            return request;
        } catch (Exception e) {
            // Any failure while building, including a bad URI or body, is rewrapped as the
            // unchecked CreatingRequestException.
            throw new CreatingRequestException(e.getMessage(), e);
        }
    }

    /**
     * Hook to alter the final URI, query included; returns it unchanged here.
     */
    protected URI signRequest(URI uri) {
        /*do nothing*/
        return uri;
    }

    protected String loadFromServer(HttpRequestBase request) throws TransportException {
        try {
            String response = HttpClientHelper.execute(request);
            DebugLog.log();
            return response;
        } catch (IOException e) {
            throw new TransportException(e);
        }
    }

    protected T parseResponseString(String responseJsonString) throws ParseException {
        try {
            T result = null;
            if (parser != null) {
                result = parser.parse(responseJsonString);
            }
            return result;
        } catch (Exception e) {
            // Every exception from the parser, checked or not, becomes a ParseException carrying
            // its message.
            throw new ParseException(e.getMessage(), e);
        }
    }

    protected abstract String getBody() throws JSONException;

    protected abstract List<NameValuePair> getParams();

    public abstract HttpRequestBase getRequestInstance();
}
