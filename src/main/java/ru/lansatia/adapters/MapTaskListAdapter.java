/*
 * Lists tasks from a distance cursor, starting with no cursor, so one must be supplied later.
 * newView inflates a row and tags it with a MapTaskViewHolder, and bindView wraps the current row
 * with TasksDistanceCursor.fromCursor and hands it to that holder. The context and formatter
 * fields are package-visible because the holders read them while binding.
 */
package ru.lansatia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import ru.lansatia.R;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.util.PredictionTimeFormatter;

public final class MapTaskListAdapter extends CursorAdapter {

    /**
     * Inflater
     */
    private LayoutInflater inflater;

    /**
     * {@see Context}
     */
    Context context;

    /**
     * One formatter, built from the context, is shared by every row's holder.
     */
    PredictionTimeFormatter formatter;

    public MapTaskListAdapter(Context context) {
        super(context, null, true);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        formatter = new PredictionTimeFormatter(context);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View root = inflater.inflate(R.layout.map_task_list_item, parent, false);
        root.setTag(new MapTaskViewHolder(this, root));
        return root;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ((MapTaskViewHolder)view.getTag()).bind(TasksDistanceCursor.fromCursor(cursor));
    }
}
