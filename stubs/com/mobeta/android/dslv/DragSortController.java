/*
 * Stand-in for the DragSortListView library's controller (com.mobeta.android.dslv): the list's
 * touch listener and float-view manager. A touch on a row's drag handle (the view with the handle
 * id) starts a drag of that row; moves drag it and a release drops it (see DragSortListView). The
 * drag always starts on touching the handle and rows are never removed, the only modes the app
 * asks for.
 */
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener {
    private final DragSortListView listView;
    private final int dragHandleId;

    /**
     * dragInitMode and removeMode are ignored here, unlike the library, which can start a drag on
     * a drag or a long press and can remove rows.
     */
    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
    }

    /** Turns removing rows on or off; no row is removed here, so it changes nothing. */
    public void b(boolean enabled) {
    }

    /** The adapter position whose drag starts at this touch, or -1 for none. */
    public int a(MotionEvent event) {
        return b(event);
    }

    /** The adapter position of the row whose drag handle the touch hits, or -1. */
    public int b(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = listView.pointToPosition(x, y);
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = position < 0 || row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) {
            return -1;
        }
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        listView.offsetDescendantRectToMyCoords(handle, bounds);
        return bounds.contains(x, y) ? position - listView.getHeaderViewsCount() : -1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = a(event);
                return position >= 0 && listView.startDrag(position, event);
            case MotionEvent.ACTION_MOVE:
                return listView.dragTo(event);
            case MotionEvent.ACTION_UP:
                return listView.stopDrag(true);
            case MotionEvent.ACTION_CANCEL:
                return listView.stopDrag(false);
            default:
                return false;
        }
    }

    /** The view that floats under the finger while the row at position is dragged. */
    public View onCreateFloatView(int position) {
        // The library floats a bitmap snapshot of the row; this stub asks the adapter for a fresh
        // view instead.
        return listView.getAdapter().getView(position + listView.getHeaderViewsCount(), null, listView);
    }

    /** The float view moves; floatPoint, its top left in the list, may be changed to hold it. */
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }

    /** The drag ended, dropped or cancelled. */
    public void onDestroyFloatView(View floatView) {
    }
}
