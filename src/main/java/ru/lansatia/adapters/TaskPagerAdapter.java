/*
 * Pages through the rows of a TaskRowCursor, one page per row, and finds the page for given
 * coordinates. The adapter owns its cursor: setCursor closes the previous one. Every lookup moves
 * that single cursor, so a cursor returned by getCursorAt points at another row after any later
 * lookup.
 */
package ru.lansatia.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import ru.lansatia.db.table.tasks.TaskRowCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.tasks.TaskDetailFragment;

public final class TaskPagerAdapter extends android.support.v13.app.g {
    private TaskRowCursor cursor;

    public TaskPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment a(int position) {
        // Builds a detail fragment from the row's coordinates, or returns null when there is no
        // cursor or the position is out of range.
        return (cursor != null && cursor.moveToPosition(position))
			? TaskDetailFragment.newInstance(cursor.getLatLng()) : null;
    }

    @Override
    public final int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    public final void setCursor(TaskRowCursor c) {
        if (cursor != c) {

            closeCursor();

            cursor = c;

            notifyDataSetChanged();
        }
    }

    public final void closeCursor() {
        if (cursor != null) {
            // This only closes the cursor; the reference stays in the field until setCursor
            // replaces it.
            cursor.close();
        }
    }

    public final TaskRowCursor getCursorAt(int position) {
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    public final int findPositionOf(LatLngSerializable latLng) {

        if (cursor != null) {
            cursor.moveToFirst();
            // A linear scan from the first row compares coordinates with equals, and the first
            // match wins. It returns 0 both when nothing matches and when there is no cursor, so
            // an unknown point selects the first page.
            for (int i = 0; !cursor.isAfterLast(); ++i, cursor.moveToNext()) {
                if (cursor.getLatLng().equals(latLng)) {
                    return i;
                }
            }
        }

        return 0;
    }
}
