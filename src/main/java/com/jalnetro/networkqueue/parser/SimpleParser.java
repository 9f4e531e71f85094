/*
 * Parser for responses with no payload: once checkStatus accepts state 200, it returns true
 * without reading any data.
 */
package com.jalnetro.networkqueue.parser;

import org.json.JSONObject;

public class SimpleParser extends AbsParser<Boolean> {
    @Override
    public Boolean parseDataJson(JSONObject dataObj) {
        return true; // Success result
    }
}
