package com.jalnetro.networkqueue.restRequests;

import com.jalnetro.networkqueue.exception.ParseException;
import com.jalnetro.networkqueue.exception.TransportException;

import java.io.Serializable;

/**
 * A request that a queued command sends; Serializable because it lives inside stored commands.
 */
public interface RestRequest<T> extends Serializable {
    /**
     * Blocking call. SimpleNetworkCommand retries on TransportException and treats any other
     * failure as fatal.
     */
    T execute() throws ParseException, TransportException;

    String getTag();
}
