/*
 * Shows a notification card for one task whose fields changed. It adds its own content layout
 * below the shared frame, and bind fills the title, the task-name line, and one comparison row per
 * changed field. The rows come from diffFields on the old cursor against the new one. Each row is
 * inflated detached and appended to the shared content container, so NotificationView's measure
 * pass caps their combined height.
 */
package ru.lansatia.view.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TaskFieldChange;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.view.TasksCompareView;

public class NotificationChangedSingleTaskView extends NotificationView {

    protected TextView numberText;

    public NotificationChangedSingleTaskView(Context context) {
        super(context);
    }

    public NotificationChangedSingleTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationChangedSingleTaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the superclass constructor, before this class's constructor body. numberText has
     * no field initializer, so the value assigned here is kept.
     */
    @Override
    final protected void inflateContent(Context context) {
        super.inflateContent(context);
        // This relies on super.inflateContent having just inflated the frame and found
        // contentContainer; without that call the parent would be null.
        inflate(context, R.layout.notification_change_single_task_contant_view, contentContainer);

        numberText = (TextView) findViewById(R.id.notification_change_single_task_number_text);
    }

    /**
     * Comparison rows are only appended to contentContainer; nothing here removes rows added by an
     * earlier call.
     */
    public final void bind(TasksCursor oldTasksCursor, TasksCursor newTasksCursor) {
        titleText.setText(R.string.notification_change_single_task_title);

        // The name comes from the new cursor, using the same format string as the new-task card.
        numberText.setText(getContext().getString(
                R.string.notification_new_single_task_number_text, newTasksCursor.getName()
        ));

        acceptButton.setText(R.string.notification_view_accept);
        showButton.setText(R.string.notification_view_show_changes);

        Iterable<TaskFieldChange> taskFieldChangeList = oldTasksCursor.diffFields(newTasksCursor);
        for (TaskFieldChange change : taskFieldChangeList) {
            // With a null root, inflate returns the layout's root view, so compare_view's root
            // element must be a TasksCompareView for the cast; addView then gives it the
            // container's default layout params.
            TasksCompareView comparisonView = (TasksCompareView) inflate(
                    getContext(), R.layout.compare_view, null
            );

            comparisonView.bind(change);
            contentContainer.addView(comparisonView);
        }
    }

}
