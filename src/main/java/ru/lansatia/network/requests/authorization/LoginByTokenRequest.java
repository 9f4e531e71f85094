/*
 * Posts the token to account/LoginByToken as a JSON body and passes the reply to LoginParser,
 * which yields a list of ContentProviderOperation for the caller to apply. The token is held from
 * construction until getBody builds the body, and no query parameters are sent.
 */
package ru.lansatia.network.requests.authorization;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.network.parser.authorization.LoginParser;
import ru.lansatia.network.requests.PostRestRequest;

/**
 * Logs in with the 6-digit token as {"token"}; the answer sets the session cookie and carries the
 * person.
 */
public class LoginByTokenRequest extends PostRestRequest<ArrayList<ContentProviderOperation>> {
    private static final String TAG = LoginByTokenRequest.class.getSimpleName();

    private String token;

    public LoginByTokenRequest(Context context, String token) {
        super(context, "account/LoginByToken");
        parser = new LoginParser();
        this.token = token;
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
        // The token goes in as given; with org.json a null value removes the key, so a null token
        // would give the body {}.
        return new JSONObject().put("token", token).toString();
    }
}
