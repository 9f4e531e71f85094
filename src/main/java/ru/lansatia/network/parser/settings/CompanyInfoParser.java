/*
 * Turns the company settings response into one update operation on the company-info table. Scalar
 * fields are read from the "data" object through JsonFieldReader, and the delivery lead time is
 * converted from minutes to milliseconds. The warehouse coordinates are written as SQL NULL when
 * absent instead of 0.
 */
package ru.lansatia.network.parser.settings;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.jalnetro.networkqueue.parser.AbsParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.db.table.companyInfo.CompanyInfoRows;
import ru.lansatia.db.table.companyInfo.CompanyInfoTable;
import ru.lansatia.network.parser.JsonFieldReader;

/**
 * Парсер ответа c информацией о компании
 */
public class CompanyInfoParser extends AbsParser<ArrayList<ContentProviderOperation>> {

    @Override
    public ArrayList<ContentProviderOperation> parseDataJson(final JSONObject json)
            throws JSONException {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        final ContentValues values = new ContentValues();
        // Fixed ID 0 and SERVER_ID "0", the same pair the person and GPS option parsers write.
        values.put(CompanyInfoRows.ID.getName(), 0);
        values.put(CompanyInfoRows.SERVER_ID.getName(), "0");
        // getJSONObject throws JSONException when "data" is absent or not an object.
        final JSONObject dataObject = json.getJSONObject("data");

        final String takesTime = dataObject.optString("TakesTime");
        // TakesTime is whole minutes, and Long.parseLong throws NumberFormatException on other
        // text. It becomes milliseconds below, e.g. 30 gives 30 × 60000 = 1800000.
        final long takesTimeValue = "null".equals(takesTime) || TextUtils.isEmpty(takesTime)
                ? 0L : Long.parseLong(takesTime);
        values.put(CompanyInfoRows.EXTRA_DELIVERY_TIME.getName(), takesTimeValue * DateUtils.MINUTE_IN_MILLIS);

        values.put(CompanyInfoRows.TOWN_CODE.getName(), JsonFieldReader.getTrimmedString(dataObject, "TownCode"));
        values.put(CompanyInfoRows.USERNAME.getName(), JsonFieldReader.getTrimmedString(dataObject, "Name"));
        values.put(CompanyInfoRows.TOWN.getName(), JsonFieldReader.getTrimmedString(dataObject, "Town"));
        values.put(CompanyInfoRows.PHONE.getName(), JsonFieldReader.getTrimmedString(dataObject, "Phone"));
        values.put(CompanyInfoRows.COUNTRY_CODE.getName(),
                JsonFieldReader.getTrimmedString(dataObject, "CountryCode"));
        values.put(CompanyInfoRows.DEFAULT_WAREHOUSE_ADDRESS.getName(),
                JsonFieldReader.getTrimmedString(dataObject, "StorageAddress"));
        values.put(CompanyInfoRows.SMS_TEMPLATE.getName(),
                JsonFieldReader.getTrimmedString(dataObject, "SmsTemplate"));

        // Both delivery bounds become 0 when absent or null, through getTimestamp.
        final long deliveryUsedTo = JsonFieldReader.getTimestamp(dataObject, "To");
        values.put(CompanyInfoRows.DELIVERY_TIME_TO.getName(), deliveryUsedTo);
        final long deliveryUsedFrom = JsonFieldReader.getTimestamp(dataObject, "From");
        values.put(CompanyInfoRows.DELIVERY_TIME_FROM.getName(), deliveryUsedFrom);

        final String latString = dataObject.optString("StorageLatitude");
        // An absent coordinate is stored as NULL, so it stays distinguishable from a real 0.0.
        if ("null".equals(latString) || TextUtils.isEmpty(latString)) {
            values.putNull(CompanyInfoRows.DEFAULT_WAREHOUSE_LATITUDE.getName());
        } else {
            // Double.parseDouble throws NumberFormatException for non-numeric text.
            values.put(CompanyInfoRows.DEFAULT_WAREHOUSE_LATITUDE.getName(),
                    Double.parseDouble(latString));
        }

        final String lngString = dataObject.optString("StorageLongitude");
        if ("null".equals(lngString) || TextUtils.isEmpty(lngString)) {
            values.putNull(CompanyInfoRows.DEFAULT_WAREHOUSE_LONGITUDE.getName());
        } else {
            values.put(CompanyInfoRows.DEFAULT_WAREHOUSE_LONGITUDE.getName(),
                    Double.parseDouble(lngString));
        }

        // The result list always holds exactly one operation.
        operations.add(new CompanyInfoTable().newUpdateOperation().withValues(values).build());

        return operations;
    }
}
