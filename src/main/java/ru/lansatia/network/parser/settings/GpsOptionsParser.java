/*
 * Turns a list of key/value pairs under "data" into one update of the GPS options row.
 * parseOptionsMap builds a key-to-value map, and buildContentValues looks up each GpsOptionsRows
 * column name in it. Both results feed a single operation.
 */
package ru.lansatia.network.parser.settings;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.jalnetro.networkqueue.parser.AbsParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.db.table.gpsOptions.GpsOptionsDao;
import ru.lansatia.db.table.gpsOptions.GpsOptionsRows;
import ru.lansatia.network.parser.JsonFieldReader;

public class GpsOptionsParser extends AbsParser<ArrayList<ContentProviderOperation>> {

    @Override
    public ArrayList<ContentProviderOperation> parseDataJson(final JSONObject json)
            throws JSONException {
        final HashMap<String, String> options = parseOptionsMap(json);
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(new GpsOptionsDao()
                .newUpdateOperation().withValues(buildContentValues(options)).build());

        return operations;
    }

    private static HashMap<String, String> parseOptionsMap(final JSONObject json)
            throws JSONException {
        // An absent or null "data" gives an empty array, so every column below receives null.
        final JSONArray data = JsonFieldReader.getJsonArray(json, "data");
        final HashMap<String, String> options = new HashMap<>();

        for (int i = 0; i < data.length(); i++) {
            final JSONObject option = data.getJSONObject(i);
            // On a repeated key the later pair overwrites the earlier one. Values are stored as
            // trimmed strings, with "" for null.
            options.put(JsonFieldReader.getTrimmedString(option, "key"),
                    JsonFieldReader.getTrimmedString(option, "value"));
        }
        return options;
    }

    private static ContentValues buildContentValues(final HashMap<String, String> options) {
        final ContentValues values = new ContentValues();

        // Every enum column gets a put, null when its name is not among the keys. Keys that match
        // no column are dropped.
        for (GpsOptionsRows option : GpsOptionsRows.values()) {
            values.put(option.getName(), options.get(option.getName()));
        }

        // Put after the loop so these fixed key values win even if the options contained "id"-like
        // keys with the same names.
        values.put(GpsOptionsRows.ID.getName(), 0);
        values.put(GpsOptionsRows.SERVER_ID.getName(), "0");

        return values;
    }
}
