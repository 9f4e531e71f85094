/*
 * Wraps a tasks cursor with typed getters that read the current row's columns by the names in
 * TasksRows. It also maps payment type codes to localized strings and builds map coordinates and a
 * marker icon for the row. It compares two cursors' current rows column by column, and equals is
 * built on that comparison. Every getter reads the current position, so the cursor must be moved
 * onto a row first.
 */
package ru.lansatia.db.table.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.R;
import ru.lansatia.map2.MarkerIconFactory;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.util.CursorUtils;

public class TasksCursor extends CursorWrapper {
    public static TasksCursor from(Cursor cursor) {
        return cursor == null ? null : new TasksCursor(cursor);
    }

    /**
     * The constructor is protected so that TaskRowCursor and TasksDividerCursor can extend this
     * type.
     */
    protected TasksCursor(Cursor cursor) {
        super(cursor);
    }

    public final String getTaskId() {
        return getString(getColumnIndex(TasksRows.SERVER_ID.getName()));
    }

    public final String getName() {
        return getString(getColumnIndex(TasksRows.NAME.getName()));
    }

    public final int getType() {
        return getInt(getColumnIndex(TasksRows.TYPE.getName()));
    }

    /**
     * Boolean columns are read through CursorUtils.getBoolean rather than a raw getInt.
     */
    public final Boolean getIsDelivery() {
        return CursorUtils.getBoolean(this, TasksRows.IS_DELIVERY.getName());
    }

    public final String getFormattedAddress() {
        return getString(getColumnIndex(TasksRows.FORMATTED_ADDRESS.getName()));
    }

    public final double getLatitude() {
        return getDouble(getColumnIndex(TasksRows.LATITUDE.getName()));
    }

    public final double getLongitude() {
        return getDouble(getColumnIndex(TasksRows.LONGITUDE.getName()));
    }

    public final int getPayType() {
        return getInt(getColumnIndex(TasksRows.PAY_TYPE.getName()));
    }

    public final boolean isNeedToPay() {
        return CursorUtils.getBoolean(this, TasksRows.NEED_TO_PAY.getName());
    }

    public final String getContactInfo() {
        return getString(getColumnIndex(TasksRows.CONTACT_INFO.getName()));
    }

    public final String getStation() {
        return getString(getColumnIndex(TasksRows.STATION.getName()));
    }

    public final long getTimeFrom() {
        return getLong(getColumnIndex(TasksRows.TIME_FROM.getName()));
    }
    public final long getTimeTo() {
        return getLong(getColumnIndex(TasksRows.TIME_TO.getName()));
    }

    public final String getNote() {
        return getString(getColumnIndex(TasksRows.NOTE.getName()));
    }

    public final int getDeliveryPrice() {
        return getInt(getColumnIndex(TasksRows.DELIVERY_PRICE.getName()));
    }

    public final int getOrderIndex() {
        return getInt(getColumnIndex(TasksRows.INDEX.getName()));
    }

    public final String getDividerTitle() {
        return getString(getColumnIndex(TasksRows.DIVIDER_TITLE.getName()));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both mean there is no divider title. Divider
     * rows built by TasksDividerCursor carry a title here.
     */
    public final boolean hasDividerTitle() {
        return !TextUtils.isEmpty(getDividerTitle());
    }

    /**
     * Feeds the current row's pay_type into the static mapping below, which callers that hold only
     * a code can also use.
     */
    public final String getPaymentTypeName(Context context) {
        return paymentTypeName(context, getPayType());
    }

    /**
     * Maps a payment type code to a string resource. Codes 1 to 7 each pick their own resource,
     * and any other value, including 0 or a negative number, falls back to the cash label. For
     * example, 5 gives payment_type_bank_transaction and 9 gives payment_type_cash.
     */
    public static String paymentTypeName(Context context, int payType) {
        String result;
        switch (payType) {
            case 1:
                result = context.getString(R.string.payment_type_card);
                break;
            case 2:
                result = context.getString(R.string.payment_type_web_money);
                break;
            case 3:
                result = context.getString(R.string.payment_type_yandex_money);
                break;
            case 4:
                result = context.getString(R.string.payment_type_sberbank);
                break;
            case 5:
                result = context.getString(R.string.payment_type_bank_transaction);
                break;
            case 6:
                result = context.getString(R.string.payment_type_card_to_courier);
                break;
            case 7:
                result = context.getString(R.string.payment_type_credit_offert);
                break;
            default:
                result = context.getString(R.string.payment_type_cash);
                break;
        }
        return result;
    }

    /**
     * Bundles the row's latitude, longitude and server task id into one object.
     */
    public final LatLngSerializable getLatLng() {
        return new LatLngSerializable(getLatitude(), getLongitude(), getTaskId());
    }

    /**
     * Passes this cursor itself, so the factory reads whichever row the cursor is positioned on;
     * hasProducts is passed through unchanged.
     */
    public final BitmapDrawable createDefaultMarkerIcon(Context context, Boolean hasProducts) {
        return MarkerIconFactory.createTaskMarker(context, this, hasProducts);
    }

    // task types 2 and 3 count as being on the route
    public final Boolean isOnRoute() {
        return getType() == 2 || getType() == 3;
    }

    /**
     * user_type drives the grouping into titled sections in TasksDividerCursor.
     */
    public final int getUserType() {
        return getInt(getColumnIndex(TasksRows.USER_TYPE.getName()));
    }

    /**
     * Uses String.equals on the current row's server id, so a null taskId gives false.
     */
    public final Boolean matchesTaskId(String taskId) {
        return getTaskId().equals(taskId);
    }

    /**
     * Walks each TasksRows column flagged isInvolvedInComparing and reads it as a string from this
     * cursor's current row and from the other cursor's current row. Each mismatch becomes a
     * TaskFieldChange, with this cursor's value as the old value and the other's as the new one.
     * Two nulls count as equal, while null against a value counts as a change. Example: note "a"
     * here and "b" there gives one change, note a→b.
     */
    public final List<TaskFieldChange> diffFields(TasksCursor tasksCursor) {
        List<TaskFieldChange> result = new ArrayList<>();
        for (TasksRows column : TasksRows.values()) {
            if (column.isInvolvedInComparing()) {
                String column1Value = this.getString(this.getColumnIndex(column.getName()));
                String column2Value = tasksCursor.getString(tasksCursor.getColumnIndex(column.getName()));
                if ((column1Value != null && !column1Value.equals(column2Value)) ||
                        (column1Value == null && column2Value != null)) {
                    TaskFieldChange change = new TaskFieldChange(this);
                    change.column = column;
                    change.oldValue = column1Value;
                    change.newValue = column2Value;
                    result.add(change);
                }
            }
        }
        return result;
    }

    /**
     * Two cursors are equal when no compared column differs between their current rows. Columns
     * not flagged for comparing, such as _id, id_remote, the coordinates and the timestamps, are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TasksCursor)) {
            return false;
        }
        TasksCursor tasksCursor = (TasksCursor) o;
        return this.diffFields(tasksCursor).isEmpty();
    }
}
