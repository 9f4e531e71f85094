/*
 * Records worked periods built from start and stop events and serializes them as a JSON array of
 * [start, stop] string pairs. Each start event opens a new period, and each stop event closes the
 * latest one, so alternating calls give one complete period per pair.
 */
package ru.lansatia.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WorkedPeriodsDto implements Serializable {

    private List<WorkedPeriod> periods = new ArrayList<>();

    public WorkedPeriodsDto() {
    }

    public void addNewStartTime(long time) {
        addNewPeriodWithStartTime(time);
    }

    public void addNewStopTime(long time) {
        // A stop with no earlier start creates a period whose start stays 0.
        if (periods.isEmpty()) {
            addNewPeriodWithStopTime(time);
        } else {
            // Overwrites the last period's stop even if it is already set: start(100), stop(200),
            // stop(300) leaves one period from 100 to 300.
            setStopTimeToLastPeriod(time);
        }
    }

    private void addNewPeriodWithStartTime(long time) {
        WorkedPeriod period = new WorkedPeriod(this);
        period.start = time;
        periods.add(period);
    }

    private void addNewPeriodWithStopTime(long time) {
        WorkedPeriod period = new WorkedPeriod(this);
        period.stop = time;
        periods.add(period);
    }

    private void addNewPeriodWithStartAndStopTime(long time1, long time2) {
        WorkedPeriod period = new WorkedPeriod(this);
        period.start = time1;
        period.stop = time2;
        periods.add(period);
    }

    private void setStopTimeToLastPeriod(long time) {
        WorkedPeriod period = periods.get(periods.size() - 1);
        period.stop = time;
    }

    public JSONArray toJsonArray() {
        JSONArray periodsArray = new JSONArray();

        for (WorkedPeriod period : periods) {
            periodsArray.put(period.toJsonArray());
        }

        return periodsArray;
    }

    public void clear() {
        periods.clear();
    }
}
