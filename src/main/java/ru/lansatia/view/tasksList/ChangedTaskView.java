/*
 * Shows a list row on the changes screen. bindContent shows a divider title when the new row
 * carries one. Otherwise it binds types 0, 1 and 2 as new tasks and every other type as a change
 * against the old row.
 */
package ru.lansatia.view.tasksList;

import android.content.Context;
import android.util.AttributeSet;

import ru.lansatia.db.table.tasks.TasksCursor;

public class ChangedTaskView extends TaskListItemView {

	public ChangedTaskView(Context context) {
		super(context);
	}

	public ChangedTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public ChangedTaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void bindContent(TasksCursor newTask, TasksCursor oldTask) {
        if (newTask.hasDividerTitle()) {
            showDividerTitle(newTask.getDividerTitle());
        } else {
            switch (newTask.getType()) {
                case 0:
                case 1:
                case 2:
                    bindNewTask(newTask);
                    break;
                default:
                    // oldTask is passed on as given; if it is null, the shared binding gives the
                    // row the new-task gradient and empty old texts.
                    bindChangedTask(newTask, oldTask);
            }
        }
    }

}
