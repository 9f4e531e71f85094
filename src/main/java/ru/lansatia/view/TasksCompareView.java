/*
 * Shows one changed task field as a row of three texts: the field's label, its old value and its
 * new value. onFinishInflate looks up the three text views, so bind works only after the layout
 * has been inflated. bind picks the label by the changed column and turns the raw stored strings
 * into readable text for the columns that hold codes, flags or timestamps. Other columns show the
 * stored strings as they are.
 */
package ru.lansatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TaskFieldChange;
import ru.lansatia.db.table.tasks.TasksCursor;

public class TasksCompareView extends RelativeLayout {
    private TextView compareFieldTextView;
    private TextView beforeTextView;
    private TextView afterTextView;

    public TasksCompareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TasksCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TasksCompareView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups fill the fields that bind writes to; calling bind before inflation
        // finishes would use null views.
        compareFieldTextView = (TextView) findViewById(R.id.compare_view_field_text_view);
        beforeTextView = (TextView) findViewById(R.id.compare_view_before_text_view);
        afterTextView = (TextView) findViewById(R.id.compare_view_after_text_view);
    }

    public final void bind(TaskFieldChange fieldChange) {
        String columnName;
        String oldValue;
        String newValue;

        // Each case sets all three locals, so the setText calls after the switch always have
        // values; columns without a case fall to the default, which uses the column's own name as
        // the label.
        switch (fieldChange.column) {
            case NAME: {
                columnName = getContext().getString(R.string.compare_view_name);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case TYPE: {
                columnName = getContext().getString(R.string.compare_view_type);
                oldValue = getTypeLabel(fieldChange.oldValue);
                newValue = getTypeLabel(fieldChange.newValue);
            }
            break;
            case PAY_TYPE: {
                columnName = getContext().getString(R.string.compare_view_pay_type);
                // Both values must be integer strings: an empty or non-numeric value makes
                // Integer.valueOf throw NumberFormatException, which leaves bind without setting
                // any text.
                oldValue = TasksCursor.paymentTypeName(getContext(), Integer.valueOf(fieldChange.oldValue));
                newValue = TasksCursor.paymentTypeName(getContext(), Integer.valueOf(fieldChange.newValue));
            }
            break;
            case NEED_TO_PAY: {
                columnName = getContext().getString(R.string.compare_view_pay_date);
                oldValue = getPaymentLabel(fieldChange.oldValue);
                newValue = getPaymentLabel(fieldChange.newValue);
            }
            break;
            case CONTACT_INFO: {
                columnName = getContext().getString(R.string.compare_view_contact_info);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case STATION: {
                columnName = getContext().getString(R.string.compare_view_station);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case TIME_FROM: {
                columnName = getContext().getString(R.string.compare_view_time_from);
                oldValue = formatTime(fieldChange.oldValue);
                newValue = formatTime(fieldChange.newValue);
            }
            break;
            case TIME_TO: {
                columnName = getContext().getString(R.string.compare_view_time_to);
                oldValue = formatTime(fieldChange.oldValue);
                newValue = formatTime(fieldChange.newValue);
            }
            break;
            case NOTE: {
                columnName = getContext().getString(R.string.compare_view_note);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case ROOM: {
                columnName = getContext().getString(R.string.compare_view_room);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case BUILDING: {
                columnName = getContext().getString(R.string.compare_view_building);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case FLOOR: {
                columnName = getContext().getString(R.string.compare_view_floor);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case DOOR: {
                columnName = getContext().getString(R.string.compare_view_door);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case STREET: {
                columnName = getContext().getString(R.string.compare_view_street);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case DELIVERY_PRICE:{
                columnName = getContext().getString(R.string.compare_view_delivery_price);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case COUNTRY: {
                columnName = getContext().getString(R.string.compare_view_country);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case TOWN: {
                columnName = getContext().getString(R.string.compare_view_town);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case REGION: {
                columnName = getContext().getString(R.string.compare_view_region);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case HOUSING: {
                columnName = getContext().getString(R.string.compare_view_housing);
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
            break;
            case IS_DELIVERY: {
                columnName = getContext().getString(R.string.compare_view_is_delivering);
                oldValue = getDeliveryLabel(fieldChange.oldValue);
                newValue = getDeliveryLabel(fieldChange.newValue);
            }
            break;
            // The label here comes from the column itself rather than a string resource, so a
            // column added without a case still shows up, with its raw values.
            default: {
                columnName = fieldChange.column.getName();
                oldValue = fieldChange.oldValue;
                newValue = fieldChange.newValue;
            }
        }

        // Texts are set only after the switch so that every case shares one update path.
        compareFieldTextView.setText(columnName);
        beforeTextView.setText(oldValue);
        afterTextView.setText(newValue);
    }

    /**
     * Maps a stored status code to one of four labels: "0", "1" and "2" give the new label, "3"
     * and "7" in progress, "5" finished and "6" canceled. Any other code, such as "4", gives an
     * empty string. The argument must not be null, because equals is called on it.
     */
    private String getTypeLabel(String type) {
        String result = "";

        if (type.equals("1") ||
                type.equals("0") ||
                type.equals("2")) {
            result = getContext().getString(R.string.compare_view_type_new);
        } else if (type.equals("7") ||
                type.equals("3")) {
            result = getContext().getString(R.string.compare_view_type_in_progress);
        } else if (type.equals("5")) {
            result = getContext().getString(R.string.compare_view_type_finished);
        } else if (type.equals("6")) {
            result = getContext().getString(R.string.compare_view_type_canceled);
        }

        return result;
    }

    /**
     * Anything other than the exact string "0", null included, gives the delivery label; only "0"
     * gives the plain task label.
     */
    private String getDeliveryLabel(String value) {
        if (!"0".equals(value))
            return getContext().getString(R.string.delivery_name_for_notificatiom);
        else
            return getContext().getString(R.string.task_name_for_notificatiom);
    }

    /**
     * Same rule as the delivery label: only "0" means no payment is needed, and every other value,
     * null included, means payment is needed.
     */
    private String getPaymentLabel(String value) {
        if (!"0".equals(value))
            return getContext().getString(R.string.payment_need_payment_title);
        else
            return getContext().getString(R.string.payment_dont_need_payment_title);
    }

    /**
     * Treats the value as epoch milliseconds and formats it in the device's default time zone.
     * Empty or "0" shows the empty-field text instead of a date near the epoch. A non-numeric
     * string makes Long.valueOf throw NumberFormatException.
     */
    private String formatTime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (time.isEmpty() || time.equals("0")) {
            return getContext().getString(R.string.field_is_empty);
        } else {
            // DateFormat.format accepts a Number and reads it as milliseconds since the epoch.
            return simpleDateFormat.format(Long.valueOf(time));
        }
    }
}
