/*
 * A parameterless GET of settings/company whose reply CompanyInfoParser turns into
 * ContentProviderOperations for the caller to apply to the database; the class only fixes the
 * path, the parser and the tag.
 */
package ru.lansatia.network.requests.settings;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.lansatia.network.parser.settings.CompanyInfoParser;
import ru.lansatia.network.requests.GetRestRequest;

/**
 * Reads the company's settings into the database.
 */
public class GetCompanyInfoRequest extends GetRestRequest<ArrayList<ContentProviderOperation>> {
    private static final String TAG = GetCompanyInfoRequest.class.getSimpleName();

    public GetCompanyInfoRequest(Context context) {
        super(context, "settings/company");
        parser = new CompanyInfoParser();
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
