/*
 * Holds one start/stop pair of long times, which WorkedPeriodsDto sets directly. It converts the
 * pair to and from a two-element JSON array of strings through IsoDateUtil.
 */
package ru.lansatia.dto;

import java.io.Serializable;

import org.json.JSONArray;

import ru.lansatia.util.IsoDateUtil;

public class WorkedPeriod implements Serializable {

    private final WorkedPeriodsDto owner;

    /**
     * If WorkedPeriodsDto sets only one of these, the other stays 0 and is still formatted.
     */
    long start;
    long stop;

    public WorkedPeriod(WorkedPeriodsDto owner) {
        this.owner = owner;
    }

    private String parceLongToDateString(long time) {
        return IsoDateUtil.formatIso(time);
    }

    public JSONArray toJsonArray() {
        JSONArray result = new JSONArray();

        result.put(this.parceLongToDateString(start));
        result.put(this.parceLongToDateString(stop));

        return result;
    }

    public void fromJsonArray(JSONArray jsonArray) {
        // optString returns an empty string for a missing index, and that string is still passed
        // to parseIso.
        String startString = jsonArray.optString(0);
        String stopString = jsonArray.optString(1);
        start = IsoDateUtil.parseIso(startString);
        stop = IsoDateUtil.parseIso(stopString);
    }

}
