/*
 * A parameterless GET of settings/person whose reply PersonInfoParser turns into
 * ContentProviderOperations for the caller to apply to the database; the class only fixes the
 * path, the parser and the tag.
 */
package ru.lansatia.network.requests.settings;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.lansatia.network.parser.settings.PersonInfoParser;
import ru.lansatia.network.requests.GetRestRequest;

/**
 * Reads the courier's person into the database.
 */
public class GetPersonInfoRequest extends GetRestRequest<ArrayList<ContentProviderOperation>> {
    private static final String TAG = GetPersonInfoRequest.class.getSimpleName();

    public GetPersonInfoRequest(Context context) {
        super(context, "settings/person");
        parser = new PersonInfoParser();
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
