/*
 * Turns a login response into one update of the person-info table. The person fields come from
 * PersonInfoParser.parsePersonInfo, and the server and device ids from the top of "data". Both
 * parts are merged into one ContentValues.
 */
package ru.lansatia.network.parser.authorization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import com.jalnetro.networkqueue.parser.AbsParser;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.lansatia.db.table.personInfo.PersonInfoRows;
import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.network.parser.JsonFieldReader;
import ru.lansatia.network.parser.settings.PersonInfoParser;

public class LoginParser extends AbsParser<ArrayList<ContentProviderOperation>> {

    @Override
    public ArrayList<ContentProviderOperation> parseDataJson(JSONObject json) {
        JSONObject data = new JSONObject();
        String jsonData =  json.optString("data");
        // If "data" is absent or null, the empty object from above is kept. The lookups below then
        // find nothing and give empty strings rather than failing.
        if (!"null".equals(jsonData) && !TextUtils.isEmpty(jsonData)) {
            data = json.optJSONObject("data");
        }
        final JSONObject person = data.optJSONObject("person");
        // Without a "person" object, only the two ids below are written. ID and the person columns
        // are left out.
        final ContentValues values = person != null
                ? new PersonInfoParser().parsePersonInfo(person)
                : new ContentValues();

        // This put comes after parsePersonInfo, so it replaces the "0" placed there with data.id.
        values.put(PersonInfoRows.SERVER_ID.getName(), JsonFieldReader.getTrimmedString(data, "id"));
        values.put(PersonInfoRows.DEVICE_ID.getName(), JsonFieldReader.getTrimmedString(data, "deviceId"));

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(new PersonInfoTable().newUpdateOperation().withValues(values).build());
        return operations;
    }
}
