/*
 * Turns person data into one update of the person-info table. parsePersonInfo maps the person
 * object to ContentValues; it is called here on "data" and by LoginParser on a nested "person"
 * object. checkStatus turns state 404 into ForbiddenException before the inherited status check
 * runs.
 */
package ru.lansatia.network.parser.settings;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.jalnetro.networkqueue.exception.AuthenticationException;
import com.jalnetro.networkqueue.exception.ForbiddenException;
import com.jalnetro.networkqueue.exception.NotFoundException;
import com.jalnetro.networkqueue.exception.ThirdPartServiceUnavailableException;
import com.jalnetro.networkqueue.exception.UnknownCodeException;
import com.jalnetro.networkqueue.parser.AbsParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.db.table.personInfo.PersonInfoRows;
import ru.lansatia.db.table.personInfo.PersonInfoTable;
import ru.lansatia.network.parser.JsonFieldReader;

public class PersonInfoParser extends AbsParser<ArrayList<ContentProviderOperation>> {

    @Override
    public ArrayList<ContentProviderOperation> parseDataJson(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when "data" is absent or not an object.
        final JSONObject data = json.getJSONObject("data");
        final ContentValues values = parsePersonInfo(data);

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(new PersonInfoTable().newUpdateOperation().withValues(values).build());
        return operations;
    }

    public ContentValues parsePersonInfo(final JSONObject json) {
        final ContentValues values = new ContentValues();
        // Fixed ID 0 and SERVER_ID "0". LoginParser later overwrites SERVER_ID with the server id.
        values.put(PersonInfoRows.ID.getName(), 0);
        values.put(PersonInfoRows.SERVER_ID.getName(), "0");

        // String fields are trimmed, and absent or null values become "".
        values.put(PersonInfoRows.PERSON_ID.getName(), JsonFieldReader.getTrimmedString(json, "id"));
        values.put(PersonInfoRows.NIC_NAME.getName(), JsonFieldReader.getTrimmedString(json, "nicName"));
        values.put(PersonInfoRows.FIRST_NAME.getName(), JsonFieldReader.getTrimmedString(json, "firstName"));
        values.put(PersonInfoRows.LAST_NAME.getName(), JsonFieldReader.getTrimmedString(json, "lastName"));
        values.put(PersonInfoRows.PATRONYMIC.getName(), JsonFieldReader.getTrimmedString(json, "patronymic"));
        // HAS_CAR is false unless the text is "true" in any letter case.
        values.put(PersonInfoRows.HAS_CAR.getName(), JsonFieldReader.getBoolean(json, "hasCar"));

        return values;
    }

    @Override
    public void checkStatus(JSONObject jo)
            throws AuthenticationException, ForbiddenException, NotFoundException,
            ThirdPartServiceUnavailableException, UnknownCodeException, JSONException {

        // getInt throws JSONException when "state" is missing or not numeric. A 404 ends here with
        // ForbiddenException, and other states go to the base check.
        if (jo.getInt("state") == 404) {
            throw new ForbiddenException("Empty person info");
        }
        super.checkStatus(jo);
    }
}
