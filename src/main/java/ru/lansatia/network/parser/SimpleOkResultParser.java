/*
 * Ignores the data JSON and returns true for every response that reaches this step.
 */
package ru.lansatia.network.parser;

import com.jalnetro.networkqueue.parser.AbsParser;

import org.json.JSONObject;

public class SimpleOkResultParser extends AbsParser<Boolean> {

    @Override
    public Boolean parseDataJson(JSONObject json) {
        return true;
    }
}
