/*
 * Shows a summary notification card counting added and changed tasks. bind shows one line per
 * count and hides any line whose count is zero or negative. It uses GONE, so a hidden line takes
 * no space. For example, bind(3, 0) shows only the new-tasks line, formatted with 3.
 */
package ru.lansatia.view.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.lansatia.R;

public class NotificationTasksView extends NotificationView {

    protected TextView newText;
    protected TextView changedText;

    public NotificationTasksView(Context context) {
        super(context);
    }

    public NotificationTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationTasksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    final protected void inflateContent(Context context) {
        super.inflateContent(context);
        // Adds the two count lines into the content container that super.inflateContent has just
        // looked up.
        inflate(context, R.layout.notification_tasks_contant_view, contentContainer);

        newText = (TextView) findViewById(R.id.notification_change_tasks_new_text);
        changedText = (TextView) findViewById(R.id.notification_change_tasks_changed_text);
    }

    /**
     * When both counts are not positive, only the title and buttons remain. The title is not set
     * here, so it comes from the layout or from setText.
     */
    public final void bind(int added, int changed) {
        if (added > 0) {
            newText.setVisibility(View.VISIBLE);
            newText.setText(getContext().getString(R.string.notification_new_tasks_content_text, added));
        } else {
            newText.setVisibility(View.GONE);
        }

        if (changed > 0) {
            changedText.setVisibility(View.VISIBLE);
            changedText.setText(getContext().getString(R.string.notification_change_tasks_content_text, changed));
        } else {
            changedText.setVisibility(View.GONE);
        }

        acceptButton.setText(R.string.notification_view_accept);
        showButton.setText(R.string.notification_view_show_changes);
    }

}
