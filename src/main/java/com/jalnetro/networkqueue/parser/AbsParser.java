/*
 * Parses responses wrapped in a JSON object that holds an integer "state" and an optional
 * "message". parse builds the object and then calls checkStatus, which turns any state other than
 * 200 into an exception. Only after that does it hand the whole root object to the subclass's
 * parseDataJson.
 */
package com.jalnetro.networkqueue.parser;

import com.jalnetro.networkqueue.exception.AuthenticationException;
import com.jalnetro.networkqueue.exception.ForbiddenException;
import com.jalnetro.networkqueue.exception.NotFoundException;
import com.jalnetro.networkqueue.exception.ServerErrorException;
import com.jalnetro.networkqueue.exception.ThirdPartServiceUnavailableException;
import com.jalnetro.networkqueue.exception.UnknownCodeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Абстрактный парсер для обертки data+status
 */
public abstract class AbsParser<T> implements Parser<T> {

    @Override
    public T parse(String response) throws AuthenticationException, ForbiddenException, NotFoundException,
            ServerErrorException, ThirdPartServiceUnavailableException, UnknownCodeException, JSONException {
        JSONObject root;
        // A JSONException from malformed text, or from a missing or non-integer "state", is
        // rethrown as ServerErrorException. The exceptions checkStatus throws for error states
        // pass through unchanged.
        try {
            root = new JSONObject(response);
            checkStatus(root);
        } catch (JSONException ex) {
            throw new ServerErrorException(ex);// пришло сообщение без data+status в обертке
        }
        // Called outside the try block, so a JSONException from the subclass propagates as itself
        // and is not wrapped.
        return parseDataJson(root);
    }

    protected abstract T parseDataJson(JSONObject dataObj) throws JSONException;

    protected void checkStatus(JSONObject root) throws AuthenticationException, ForbiddenException, NotFoundException, ThirdPartServiceUnavailableException, UnknownCodeException, JSONException {
        // getInt throws JSONException when "state" is absent; optString gives an empty string when
        // "message" is absent.
        int state = root.getInt("state");
        final String errorMessage = root.optString("message");
        // Only 200 passes. For example, {"state":403,"message":"x"} throws
        // ForbiddenException("x"), and state 201 throws UnknownCodeException(201, message).
        switch (state) {
            case 200:
                break;
            case 400:
                throw new AuthenticationException(errorMessage);
            case 403:
                throw new ForbiddenException(errorMessage);
            case 404:
                throw new NotFoundException(errorMessage);
            case 503:
                throw new ThirdPartServiceUnavailableException(errorMessage);
            default:
                throw new UnknownCodeException(state, errorMessage);
        }
    }
}
