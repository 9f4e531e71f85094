/*
 * Rebuilds a tasks cursor as an in-memory copy and exposes it as a TasksCursor. The copy keeps
 * only rows with a non-zero user type and inserts a title row before each run of rows that share
 * one user type.
 */
package ru.lansatia.db.table.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Arrays;

import ru.lansatia.R;
import ru.lansatia.util.CursorUtils;

public class TasksDividerCursor extends TasksCursor {

    public static TasksDividerCursor withDividers(Context context, Cursor cursor) {
        return cursor == null ? null : new TasksDividerCursor(addDividerTitles(context, cursor));
    }

    protected TasksDividerCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Titles come from the divider_titles array, indexed by user type, so every non-zero user type
     * must be a valid index into it. prevType is updated for skipped rows too. Example: user types
     * 1,1,0,2 give title(1), row, row, title(2), row.
     */
    private static Cursor addDividerTitles(Context context, Cursor cursor) {
        String[] dividerTitles = context.getResources().getStringArray(R.array.divider_titles);
        ArrayList<String> titles = new ArrayList<>(Arrays.asList(dividerTitles));
        TasksCursor c = TasksCursor.from(cursor);
        MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());

        int prevType = -1;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c.getUserType() != 0) {
                if (c.getPosition() == 0 || (c.getUserType() != prevType)) {
                    String divider = titles.get(c.getUserType());
                    // Every cell of the title row except divider_title is left null.
                    String[] matrixRow = new String[matrixCursor.getColumnCount()];
                    int columnIndex = matrixCursor.getColumnIndex(TasksRows.DIVIDER_TITLE.getName());
                    matrixRow[columnIndex] = divider;
                    matrixCursor.addRow(matrixRow);
                }
                CursorUtils.copyRow(c,matrixCursor);
            }
            prevType = c.getUserType();
        }
        return matrixCursor;
    }
}
