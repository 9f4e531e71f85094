/*
 * Turns the JSON object for one task into rows for the tasks, products and phones tables,
 * collected in a GetTasksResult. parseResult creates a fresh result, builds the root object and
 * hands it to handleJSON, which fills the task row first and then the product and phone rows. The
 * current task id and result live in fields shared by these methods, so the task fields must be
 * read before products and phones, and one instance must not parse two tasks at once.
 */
package ru.lansatia.network.parser.tasks;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lansatia.db.table.phones.PhonesRows;
import ru.lansatia.db.table.products.ProductsRows;
import ru.lansatia.db.table.tasks.TasksRows;
import ru.lansatia.dto.GetTasksResult;
import ru.lansatia.network.parser.JsonFieldReader;
import com.jalnetro.networkqueue.parser.Parser;

public class SingleTaskParser implements Parser<GetTasksResult> {

    /**
     * Server id of the task being parsed; set by handleJsonFields and copied into every product
     * and phone row as their link to the task.
     */
    protected String taskId;
    /**
     * Result being filled by the current parse; replaced with a new object on each parseResult
     * call, so a result returned earlier is not added to by later parses.
     */
    protected GetTasksResult getTasksResult;

    @Override
    public GetTasksResult parse(String json) throws JSONException {
        return parseResult(json);
    }

    public GetTasksResult parseResult(String json) throws JSONException {
        getTasksResult = new GetTasksResult();

        JSONObject jsonRoot = new JSONObject(json);
        taskId = "";

        handleJSON(jsonRoot);
        return getTasksResult;
    }

    protected void handleJSON(JSONObject json) throws JSONException {
        // Task fields go first because handleJsonFields sets taskId, which the product and phone
        // rows below read.
        getTasksResult.tasksContentValuesList.add(handleJsonFields(json));

        JSONArray jsonProducts = JsonFieldReader.getJsonArray(json,"products");
        getTasksResult.productsContentValuesList.addAll(handleJsonProducts(jsonProducts));

        JSONArray jsonPhones = JsonFieldReader.getJsonArray(json,"phones");
        getTasksResult.phonesContentValuesList.addAll(handleJsonPhones(jsonPhones));
    }

    protected ContentValues handleJsonFields(JSONObject json) throws JSONException {
        ContentValues values = new ContentValues();

        taskId = JsonFieldReader.getTrimmedString(json, "id");
        // The task type is the first element of the state array; an empty array makes getInt throw
        // JSONException and aborts the whole parse.
        int type = JsonFieldReader.getJsonArray(json, "state").getInt(0);

        values.put(TasksRows.SERVER_ID.getName(), this.taskId);
        values.put(TasksRows.TYPE.getName(), type);
        values.put(TasksRows.CREATED_TIMESTAMP.getName(), JsonFieldReader.getTimestamp(json, "createdOn"));
        values.put(TasksRows.MODIFY_TIMESTAMP.getName(), JsonFieldReader.getTimestamp(json, "modifiedOn"));
        values.put(TasksRows.NAME.getName(), JsonFieldReader.getTrimmedString(json, "taskNumber"));
        values.put(TasksRows.INDEX.getName(), JsonFieldReader.getInteger(json, "order"));
        values.put(TasksRows.IS_DELIVERY.getName(), JsonFieldReader.getBoolean(json, "isDelivery"));
        values.put(TasksRows.PAY_TYPE.getName(), JsonFieldReader.getInteger(json, "payType"));
        // Stores true only when the payDate timestamp reads as 0, and false for any other value.
        values.put(TasksRows.NEED_TO_PAY.getName(), JsonFieldReader.getTimestamp(json, "payDate") == 0);
        values.put(TasksRows.STREET.getName(), JsonFieldReader.getTrimmedString(json, "street"));
        values.put(TasksRows.FLOOR.getName(), JsonFieldReader.getTrimmedString(json, "floor"));
        values.put(TasksRows.DOOR.getName(), JsonFieldReader.getTrimmedString(json, "door"));
        values.put(TasksRows.ROOM.getName(), JsonFieldReader.getTrimmedString(json, "room"));
        values.put(TasksRows.STATION.getName(), JsonFieldReader.getTrimmedString(json, "station"));
        values.put(TasksRows.BUILDING.getName(), JsonFieldReader.getTrimmedString(json, "building"));
        values.put(TasksRows.FORMATTED_ADDRESS.getName(), JsonFieldReader.getTrimmedString(json, "address"));
        values.put(TasksRows.DELIVERY_REASON.getName(), JsonFieldReader.getTrimmedString(json, "deliveryReason"));
        // The cast to int drops the fraction toward zero, e.g. 149.99 becomes 149 and -0.5 becomes
        // 0.
        values.put(TasksRows.DELIVERY_PRICE.getName(), (int) JsonFieldReader.getDouble(json, "deliveryPrice"));
        values.put(TasksRows.TIME_FROM.getName(), JsonFieldReader.getTimestamp(json, "timeFrom"));
        values.put(TasksRows.TIME_TO.getName(), JsonFieldReader.getTimestamp(json, "timeTo"));
        values.put(TasksRows.CONTACT_INFO.getName(), JsonFieldReader.getTrimmedString(json, "contactInfo"));
        values.put(TasksRows.NOTE.getName(), JsonFieldReader.getTrimmedString(json, "note"));
        values.put(TasksRows.LATITUDE.getName(), JsonFieldReader.getDouble(json, "gpsLat"));
        values.put(TasksRows.LONGITUDE.getName(), JsonFieldReader.getDouble(json, "gpsLong"));
        values.put(TasksRows.MODIFIED_BY.getName(), JsonFieldReader.getTrimmedString(json, "modifiedBy"));
        values.put(TasksRows.HOUSING.getName(), JsonFieldReader.getTrimmedString(json, "housing"));
        values.put(TasksRows.COUNTRY.getName(), JsonFieldReader.getTrimmedString(json, "country"));
        values.put(TasksRows.REGION.getName(), JsonFieldReader.getTrimmedString(json, "region"));
        values.put(TasksRows.TOWN.getName(), JsonFieldReader.getTrimmedString(json, "town"));

        return values;
    }

    protected ArrayList<ContentValues> handleJsonProducts(JSONArray products) {
        ArrayList<ContentValues> result = new ArrayList<>();

        for (int i = 0; i < products.length(); i++) {
            JSONObject jsonProduct = products.optJSONObject(i);
            ContentValues values = new ContentValues();

            String productId = JsonFieldReader.getTrimmedString(jsonProduct, "id");

            // Each product is tied to its task through the taskId captured while reading the task
            // fields.
            values.put(ProductsRows.TASK_ID.getName(), this.taskId);
            values.put(ProductsRows.PRODUCT_NAME.getName(), JsonFieldReader.getTrimmedString(jsonProduct, "name"));
            values.put(ProductsRows.SERVER_ID.getName(), productId);
            values.put(ProductsRows.UNIT.getName(), JsonFieldReader.getTrimmedString(jsonProduct, "unit"));

            double quantity = JsonFieldReader.getDouble(jsonProduct, "quantity");
            // A quantity of zero or less is stored as 1; the conditional promotes 1 to a double,
            // so e.g. -2 becomes 1.0 while 2.5 stays 2.5.
            values.put(ProductsRows.QUANTITY.getName(), quantity > 0 ? quantity : 1);

            values.put(ProductsRows.PRICE.getName(), JsonFieldReader.getDouble(jsonProduct, "price"));
            values.put(ProductsRows.MODIFY_TIMESTAMP.getName(), JsonFieldReader.getTimestamp(jsonProduct, "modifiedOn"));

            float volume = JsonFieldReader.getFloat(jsonProduct, "volume");
            // Volume is put only when positive, so a zero or negative value leaves the key out of
            // the row and the column is not written from it.
            if (volume > 0) {
                values.put(ProductsRows.VOLUME.getName(), volume);
            }

            float weight = JsonFieldReader.getFloat(jsonProduct, "weight");
            // Same rule as volume: a non-positive weight is left out of the row.
            if (weight > 0) {
                values.put(ProductsRows.WEIGHT.getName(), weight);
            }

            result.add(values);
        }

        return result;
    }

    protected ArrayList<ContentValues> handleJsonPhones(JSONArray phones) {
        ArrayList<ContentValues> result = new ArrayList<>();

        for (int i = 0; i < phones.length(); i++) {
            // optString gives an empty string for an index with no value instead of throwing.
            String phone = phones.optString(i);
            ContentValues values = new ContentValues();
            values.put(PhonesRows.TASK_ID.getName(), this.taskId);
            // The phone row id joins the phone text and the task id, e.g. phone "5550100" and task
            // "t7" give "5550100t7", so the same number under two tasks gets two ids.
            String _id = phone + this.taskId;
            values.put(PhonesRows.SERVER_ID.getName(), _id);
            values.put(PhonesRows.PHONE.getName(), phone);

            result.add(values);
        }

        return result;
    }
}
