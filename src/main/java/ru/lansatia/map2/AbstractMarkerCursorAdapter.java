/*
 * Base class for map layers fed by a TaskCursor: it holds the context and the current cursor, and
 * setCursor swaps the cursor, closes the old one, clears the icons, calls addMarker for each row
 * and then drawRoutes. Helpers search the cursor by task id or by coordinate, count delivery and
 * non-delivery rows at a coordinate, and build an icon from those counts. All the helpers move the
 * shared cursor. The count methods restore its position, while the find methods leave it on the
 * match, so callers read the found row straight away.
 */
package ru.lansatia.map2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.dto.LatLngSerializable;

public abstract class AbstractMarkerCursorAdapter {
    /**
     * Used to load drawables and colours when icons are drawn.
     */
    protected Context context;
    /**
     * Replaced by setCursor, which closes the cursor it replaces.
     */
    protected TaskCursor cursor;

    public AbstractMarkerCursorAdapter(Context context) {
        this.context = context;
    }

    protected abstract void drawRoutes();

    public abstract void addMarker(TaskCursor cursor);

    public abstract void clearMarkers();

    protected final int countNotDeliverable(LatLngSerializable position) {
        int count = 0;

        // Counting needs getIsDelivery, so the cursor must be a TasksCursor.
        TasksCursor taskCursor = (TasksCursor) this.cursor;

        if (this.cursor != null) {
            // Saving and restoring the position lets a caller that is iterating, such as the
            // setCursor loop, carry on from the same row.
            int pos = this.cursor.getPosition();
            this.cursor.moveToFirst();

            while (!this.cursor.isAfterLast()) {

                // taskCursor is the same object as cursor, so getIsDelivery reads the current row.
                if (this.cursor.getLatLng().equals(position) && !taskCursor.getIsDelivery()) {
                    count += 1;
                }

                this.cursor.moveToNext();
            }

            this.cursor.moveToPosition(pos);
        }

        return count;
    }

    protected final int countDeliverable(LatLngSerializable position) {
        int count = 0;

        TasksCursor taskCursor = (TasksCursor) this.cursor;

        if (this.cursor != null) {
            int pos = this.cursor.getPosition();
            this.cursor.moveToFirst();

            while (!this.cursor.isAfterLast()) {

                if (this.cursor.getLatLng().equals(position) && taskCursor.getIsDelivery()) {
                    count += 1;
                }

                this.cursor.moveToNext();
            }

            this.cursor.moveToPosition(pos);
        }

        return count;
    }

    /**
     * Returns the cursor itself positioned on the first matching row; returns null when there is
     * no cursor or no match, leaving it after the last row.
     */
    public final TaskCursor findByTaskId(String taskId) {
        if (this.cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                if (cursor.matchesTaskId(taskId)) {

                    return cursor;
                }
                cursor.moveToNext();
            }
        }
        return null;
    }

    public final TaskCursor findByPosition(LatLngSerializable selectedPosition) {
        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                if (cursor.getLatLng().equals(selectedPosition)) {

                    return cursor;
                }
                cursor.moveToNext();
            }
        }
        return null;
    }

    public final BitmapDrawable createMarkerIcon(LatLngSerializable position, Boolean selected) {
        BitmapDrawable bitmap = null;

        int notDeliverCount = countNotDeliverable(position);
        int deliverCount = countDeliverable(position);

        TasksCursor task = (TasksCursor) findByPosition(position);

        // Same choice as addMarker: for example, counts (3,0) give yellow not-deliver, (0,2) give
        // yellow and (1,2) give multi.
        if (notDeliverCount > 1 && deliverCount == 0) {
            bitmap = MarkerIconFactory.createYellowNotDeliverMarker(context, selected, task);
        } else if (notDeliverCount == 0 && deliverCount > 1) {
            bitmap = MarkerIconFactory.createYellowMarker(context, selected, task);
        } else if (notDeliverCount > 0 && deliverCount > 0) {
            bitmap = MarkerIconFactory.createYellowMultiMarker(context, selected, task);
        } else {
            // Only (0,0), (1,0) and (0,1) reach here; the row is found again and drawn with its
            // own icon, or null is returned if no row has the coordinate.
            boolean itemFound = false;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getLatLng().equals(position)) {
                    itemFound = true;
                    break;
                }
                cursor.moveToNext();
            }
            if (itemFound) {
                bitmap = MarkerIconFactory.createTaskMarker(context, (TasksCursor) cursor, selected);
            }
        }
        return bitmap;
    }

    public final Boolean isEmpty() {
        // A null cursor and a cursor with zero rows both count as empty.
        return this.cursor == null || this.cursor.getCount() == 0;
    }

    public final TaskCursor getCursor() {
        return this.cursor;
    }

    public final void setCursor(TaskCursor cursor) {
        // Passing the current cursor again does nothing, so nothing is closed or rebuilt.
        if (this.cursor != cursor) {
            TaskCursor prevCursor = this.cursor;
            this.cursor = cursor;
            if (prevCursor != null)
                prevCursor.close();

            // Icons from the old cursor are cleared before the new rows are added.
            clearMarkers();

            if (this.cursor != null) {
                this.cursor.moveToFirst();
                while (!this.cursor.isAfterLast()) {

                    addMarker(this.cursor);
                    this.cursor.moveToNext();
                }
            }

            // Routes are drawn only after every row has an icon.
            drawRoutes();
        }
    }
}
