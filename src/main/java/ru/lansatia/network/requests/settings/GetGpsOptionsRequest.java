/*
 * A parameterless GET of settings/gps whose reply GpsOptionsParser turns into
 * ContentProviderOperations for the caller to apply to the database; the class only fixes the
 * path, the parser and the tag.
 */
package ru.lansatia.network.requests.settings;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.lansatia.network.parser.settings.GpsOptionsParser;
import ru.lansatia.network.requests.GetRestRequest;

/**
 * Reads the tracking (GPS) options into the database.
 */
public class GetGpsOptionsRequest extends GetRestRequest<ArrayList<ContentProviderOperation>> {
    private static final String TAG = GetGpsOptionsRequest.class.getSimpleName();

    public GetGpsOptionsRequest(Context context) {
        super(context, "settings/gps");
        parser = new GpsOptionsParser();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected List<NameValuePair> getParams() {
        // No query parameters are sent; the path names the settings section.
        return null;
    }
}
