/*
 * Shows a list row on the prediction screen. bind shows a divider title when the row has one.
 * Otherwise it maps the row type to a TaskListItemView bind method: 0 to 2 as new, 3 and 7 with
 * prediction, 5 styled inactive after binding, and 6 styled inactive before. Types not listed
 * match no case, so the row keeps whatever an earlier bind left.
 */
package ru.lansatia.view.tasksList;

import android.content.Context;
import android.util.AttributeSet;

import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;

public class TaskWithPredictionView extends TaskListItemView {

	public TaskWithPredictionView(Context context) {
		super(context);
	}

	public TaskWithPredictionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public TaskWithPredictionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void bind(TasksDistanceCursor newTask, TasksCursor oldTask) {
        if (newTask.hasDividerTitle()) {
            showDividerTitle(newTask.getDividerTitle());
        } else {
            switch (newTask.getType()) {
                case 0:
                case 1:
                case 2:
                    // The distance cursor is passed as a plain TasksCursor, so no prediction text
                    // or timing colors are applied for these types.
                    bindNewTask(newTask);
                    break;
                case 3:
                case 7:
                    // The old row may be null here, in which case the row gets the new-task
                    // gradient and empty old texts.
                    bindWithPrediction(newTask, oldTask);
                    break;
                case 5:
                    bindInactiveAfterBind(newTask, oldTask);
                    break;
                case 6:
                    bindInactive(newTask, oldTask);
                    break;
            }
        }
    }

}
