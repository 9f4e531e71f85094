/*
 * Builds a PUT to "tasks/ChangeOrder" whose JSON body lists task ids in ascending order of their
 * integer keys, and SimpleOkResultParser turns the reply into a Boolean. The map comes only
 * through the public constructor, which chains to the private one that sets the path and parser.
 */
package ru.lansatia.network.requests.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

import ru.lansatia.network.parser.SimpleOkResultParser;
import ru.lansatia.network.requests.PutRestRequest;

public class PutOrderRequest extends PutRestRequest<Boolean> {
    private static final String TAG = PutOrderRequest.class.getSimpleName();
    /**
     * Maps a position key to a task id; because map keys are unique, each position holds one id.
     */
    private HashMap<Integer, String> taskIdOrderHashMap;

    private PutOrderRequest(Context context) {
        super(context, "tasks/ChangeOrder");
        parser = new SimpleOkResultParser();
    }

    public PutOrderRequest(Context context, HashMap<Integer, String> taskIdOrderHashMap) {
        this(context);
        this.taskIdOrderHashMap = taskIdOrderHashMap;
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
    protected String getBody() {
        JSONArray jArr = new JSONArray();
        // Only the sorted key order matters; the key values are not sent. For example, {5:"b",
        // 2:"a"} yields ["a","b"], and gaps between keys simply vanish.
        ArrayList<Integer> orders = new ArrayList<>(taskIdOrderHashMap.keySet());
        Collections.sort(orders);
        for (Integer key : orders) {
            jArr.put(taskIdOrderHashMap.get(key));
        }
        return jArr.toString();
    }
}
