/*
 * Fills one map task row and wires its buttons. The constructor finds the views and sets fonts
 * once. bind runs on each reuse: it sets the title, address, time text, colour and icon, and the
 * station, then replaces the click listeners so they act on the task just bound. The listeners
 * read values copied from the cursor at bind time, query phone numbers by task id when tapped, and
 * use the owning adapter's context and formatter.
 */
package ru.lansatia.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.activity.AdditionalInfoActivity;
import ru.lansatia.db.table.phones.PhonesCursor;
import ru.lansatia.db.table.phones.PhonesTable;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.location.currentLocation.CurrentLocationService;
import ru.lansatia.location.currentLocation.LocationCallback;
import ru.lansatia.util.FontUtils;
import ru.lansatia.util.NavigationUtils;
import ru.lansatia.util.PhoneDialer;
import ru.lansatia.util.PredictionTimeFormatter;
import ru.lansatia.util.ToastUtils;

final class MapTaskViewHolder {
    final MapTaskListAdapter owner;
    protected View itemView;

    protected TextView addressView;
    protected TextView titleView;
    protected TextView subwayView;
    protected TextView timeView;

    protected ImageButton routeButton;
    protected ImageButton smsButton;
    protected ImageButton callButton;

    public MapTaskViewHolder(MapTaskListAdapter adapter,  View itemView) {
        owner = adapter;
        this.itemView = itemView;

        addressView = (TextView) itemView.findViewById(R.id.map_task_list_item_adress_text);
        titleView = (TextView) itemView.findViewById(R.id.map_task_list_item_title);
        subwayView = (TextView) itemView.findViewById(R.id.map_task_list_item_subway_text);
        timeView = (TextView) itemView.findViewById(R.id.map_task_list_item_time_text);

        routeButton = (ImageButton) itemView.findViewById(R.id.map_task_list_item_route_button);
        smsButton = (ImageButton) itemView.findViewById(R.id.map_task_list_item_sms_button);
        callButton = (ImageButton) itemView.findViewById(R.id.map_task_list_item_call_button);

        // Fonts come from the owner's context, so the adapter must be fully built before any row
        // is inflated; the title gets the primary face and the other texts the secondary one.
        Typeface secondaryTypeface = FontUtils.getSecondaryTypeface(owner.context);
        Typeface primaryTypeface = FontUtils.getPrimaryTypeface(owner.context);

        titleView.setTypeface(primaryTypeface);

        addressView.setTypeface(secondaryTypeface);
        timeView.setTypeface(secondaryTypeface);
        subwayView.setTypeface(secondaryTypeface);
    }

    public final void bind(final TasksDistanceCursor task) {

        // Delivery tasks and ordinary tasks use different title string resources, both formatted
        // with the task name.
        if (!task.getIsDelivery()) {
            titleView.setText(owner.context.getString(R.string.task_name, task.getName()));
        } else {
            titleView.setText(owner.context.getString(R.string.delivery_name, task.getName()));
        }

        addressView.setText(task.getFormattedAddress());

        // The interval text is set first; each branch below appends to it and sets both colour and
        // icon, so a reused row never keeps the previous task's styling.
        timeView.setText(owner.formatter.formatInterval(task));

        switch (task.getType()) {
            // Type 5 appends a fixed label in the formatter's label colour, with the work time
            // icon.
            case 5: {
                timeView.append(" (доставлен)");
                timeView.setTextColor(owner.formatter.labelColor);
                timeView.setCompoundDrawablesWithIntrinsicBounds(owner.context.getResources().getDrawable(R.drawable.work_time_icon), null, null, null);
                break;
            }
            // Type 6 appends a fixed label in red, with the red clock icon.
            case 6: {
                timeView.append(" (отказ)");
                timeView.setTextColor(Color.RED);
                timeView.setCompoundDrawablesWithIntrinsicBounds(owner.formatter.redClocksIcon, null, null, null);
                break;
            }
            // Any other type appends the formatted prediction in parentheses after the interval.
            // The text is red with the red clock when isOnTime returns false, and otherwise uses
            // the label colour with the normal clock.
            default                          : {
                String predictionTime = owner.formatter.formatPrediction(task);

                timeView.append(" (");
                timeView.append(predictionTime);
                timeView.append(")");

                if (!PredictionTimeFormatter.isOnTime(task)) {
                    timeView.setTextColor(Color.RED);
                    timeView.setCompoundDrawablesWithIntrinsicBounds(owner.formatter.redClocksIcon, null, null, null);
                } else {
                    timeView.setTextColor(owner.formatter.labelColor);
                    timeView.setCompoundDrawablesWithIntrinsicBounds(owner.formatter.clockIcon, null, null, null);
                }
                break;
            }
        }

        // When there is no station, the line is hidden rather than blanked, so the row collapses.
        if (!TextUtils.isEmpty(task.getStation())) {
            subwayView.setVisibility(View.VISIBLE);
            subwayView.setText(task.getStation());
        } else {
            subwayView.setVisibility(View.GONE);
        }

        // These values are copied out now because the cursor moves on to other rows after bind
        // returns, and the listeners run later.
        final LatLngSerializable latLng = task.getLatLng();

        final String taskId = task.getTaskId();
        final String taskName = task.getName();
        final long predictionTime = task.getPredictionTime();

        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // The location request is asynchronous. Only the callback acts: it opens a route
                // from the reported position to the task's coordinates, or shows a toast when no
                // location is available.
                CurrentLocationService.requestLocation(owner.context, this, new LocationCallback() {

                    @Override
                    public final void onUnavailable() {
                        if (owner.context != null) {
                            ToastUtils.show(owner.context, R.string.location_has_not_found);
                        }
                    }

                    @Override
                    public final void onLocation(Location location) {
                        if (owner.context != null) {
                            NavigationUtils.openRoute(owner.context, location.getLatitude(),
                                location.getLongitude(), latLng.latitude, latLng.longitude);
                        }
                    }
                });
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone numbers are queried when the button is tapped, not when the row is bound,
                // and the cursor is closed after either branch.
                PhonesCursor cursor = new PhonesTable().queryByTaskId(owner.context.getContentResolver(), taskId);

                if (cursor.moveToFirst()) {

                    String message;
                    // A zero or negative prediction time falls back to the message without a time.
                    // The prediction is the time left, which the message tells.
                    if (predictionTime > 0) {
                        // formatTimeLeft receives an absolute time, the current epoch milliseconds
                        // plus the prediction; adding 900000 gives a moment fifteen minutes ahead.
                        message = owner.context.getString(R.string.sms_pattern, taskName,
                                new PredictionTimeFormatter(owner.context).formatTimeLeft(System.currentTimeMillis() + predictionTime));
                    } else {
                        message = owner.context.getString(R.string.sms_pattern_whithout_time, taskName);
                    }

                    // sendSms gets the cursor positioned on its first row.
                    PhoneDialer.sendSms(owner.context, cursor, message);
                } else {
                    ToastUtils.show(owner.context, R.string.there_is_no_avalable_phones_numbers);
                }

                cursor.close();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // This is the same lookup as the SMS button; callPhone gets the cursor on its
                // first row, and the cursor is closed afterwards.
                PhonesCursor cursor = new PhonesTable().queryByTaskId(owner.context.getContentResolver(), taskId);

                if (cursor.moveToFirst()) {
                    PhoneDialer.callPhone(owner.context, cursor);
                } else {
                    ToastUtils.show(owner.context, R.string.there_is_no_avalable_phones_numbers);
				}

				cursor.close();
			}
		});

		// Tapping the row itself opens the additional info screen for this task id.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				AdditionalInfoActivity.start(owner.context, taskId);
			}
		});
	}
}
