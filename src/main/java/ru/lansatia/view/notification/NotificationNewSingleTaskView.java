/*
 * Shows a notification card announcing one new task. It adds its content layout under the shared
 * frame from NotificationView, and bind fills the name, delivery interval and formatted address
 * from one cursor row. The interval uses the formatter the base class creates before
 * inflateContent runs, so the formatter is already set by the time bind is called.
 */
package ru.lansatia.view.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksCursor;

public class NotificationNewSingleTaskView extends NotificationView {

    protected TextView numberText;
    protected TextView timeText;
    protected TextView addressText;

    public NotificationNewSingleTaskView(Context context) {
        super(context);
    }

    public NotificationNewSingleTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationNewSingleTaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super.inflateContent must come first, because it inflates the frame and sets
     * contentContainer, the parent used on the next line.
     */
    @Override
    final protected void inflateContent(Context context) {
        super.inflateContent(context);
        inflate(context, R.layout.notification_new_single_task_contant_view, contentContainer);

        numberText = (TextView) findViewById(R.id.notification_new_single_task_number_text);
        timeText = (TextView) findViewById(R.id.notification_new_single_task_time_text);
        addressText = (TextView) findViewById(R.id.notification_new_single_task_address_text);
    }

    /**
     * Each label is built by wrapping a cursor value in its own format string. The button captions
     * are set here rather than taken from the layout.
     */
    public final void bind(TasksCursor tasksCursor) {
        titleText.setText(R.string.notification_single_new_task_title);

        String number = getContext().getString(
                R.string.notification_new_single_task_number_text,
                tasksCursor.getName()
        );
        numberText.setText(number);

        // formatInterval turns the task's time window into text; the next line wraps it with its
        // label string.
        String interval = formatter.formatInterval(tasksCursor);
        String time = getContext().getString(R.string.notification_new_single_task_time_text, interval);
        timeText.setText(time);

        // The address line is always shown here, even when getFormattedAddress returns an empty
        // value.
        String address = getContext().getString(
                R.string.notification_new_single_task_address_text, tasksCursor.getFormattedAddress()
        );
        addressText.setText(address);

        acceptButton.setText(R.string.notification_view_accept);
        showButton.setText(R.string.notification_view_show_changes);
    }

}
