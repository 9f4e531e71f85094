/*
 * Contract for turning a raw response string into a typed result. Implementations report error
 * codes and malformed content through the declared checked exceptions. It extends Serializable, so
 * a parser can be serialized along with an object that holds it.
 */
package com.jalnetro.networkqueue.parser;

import com.jalnetro.networkqueue.exception.AuthenticationException;
import com.jalnetro.networkqueue.exception.ForbiddenException;
import com.jalnetro.networkqueue.exception.NotFoundException;
import com.jalnetro.networkqueue.exception.ServerErrorException;
import com.jalnetro.networkqueue.exception.ThirdPartServiceUnavailableException;
import com.jalnetro.networkqueue.exception.UnknownCodeException;

import java.io.Serializable;

import org.json.JSONException;

import ru.lansatia.exception.GoogleDirectionException;

/**
 * Parser interface
 */
public interface Parser<T> extends Serializable {

    /**
     * Returns the parsed result, or throws one of the declared exceptions when the response
     * signals an error or cannot be read.
     */
    T parse(String response) throws AuthenticationException, ForbiddenException, NotFoundException, ServerErrorException, ThirdPartServiceUnavailableException, UnknownCodeException, JSONException, GoogleDirectionException;

}
