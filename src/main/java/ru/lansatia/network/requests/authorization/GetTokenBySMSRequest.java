/*
 * A parameterless GET to account/SendToken whose reply SimpleOkResultParser reads into a Boolean;
 * the subclass only fixes the path, the parser and the tag, and GetRestRequest does the sending.
 */
package ru.lansatia.network.requests.authorization;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

import ru.lansatia.network.parser.SimpleOkResultParser;
import ru.lansatia.network.requests.GetRestRequest;

/**
 * Asks the server to send the SMS with the login token link.
 */
public class GetTokenBySMSRequest extends GetRestRequest<Boolean> {
    private static final String TAG = GetTokenBySMSRequest.class.getSimpleName();

    public GetTokenBySMSRequest(Context context) {
        super(context, "account/SendToken");
        parser = new SimpleOkResultParser();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected List<NameValuePair> getParams() {
        // No query parameters are added, so the path alone names the call.
        return null;
    }
}
