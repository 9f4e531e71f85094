/*
 * Stand-in for the DragSortListView library's list (com.mobeta.android.dslv): a ListView whose
 * rows are dragged by their handle. Its DragSortController starts a drag on a touch of a row's
 * handle; the controller's float view is drawn over the list under the finger and moved through the
 * controller's onDragFloatView; on release the row under the float view's middle is the drop
 * place, and DropListener.drop(from, to) gets both adapter positions.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private DropListener dropListener;
    private DragSortController floatViewManager;
    private View floatView;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();
    private int dragFrom;
    private int touchOffsetY;

    public interface DropListener {
        void drop(int from, int to);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    /** Takes a touch on a drag handle from the row, so that it reaches the controller. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (floatViewManager != null && event.getActionMasked() == MotionEvent.ACTION_DOWN && floatViewManager.a(event) >= 0) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    boolean startDrag(int position, MotionEvent event) {
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (floatView != null || row == null) {
            return false;
        }
        floatView = floatViewManager.onCreateFloatView(position);
        floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, getWidth(), row.getHeight());
        dragFrom = position;
        touchOffsetY = (int) event.getY() - row.getTop();
        return dragTo(event);
    }

    boolean dragTo(MotionEvent event) {
        if (floatView == null) {
            return false;
        }
        touchPoint.set((int) event.getX(), (int) event.getY());
        floatPoint.set(0, touchPoint.y - touchOffsetY);
        // Unlike the library, the list neither scrolls near its edges nor moves rows aside to open
        // a gap while a row is dragged.
        floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
        invalidate();
        return true;
    }

    /** Ends the drag, dropping the row when drop is true. */
    boolean stopDrag(boolean drop) {
        if (floatView == null) {
            return false;
        }
        int middle = floatPoint.y + floatView.getHeight() / 2;
        int to = getFirstVisiblePosition() - getHeaderViewsCount();
        for (int child = 0; child < getChildCount(); child++) {
            if (getChildAt(child).getTop() <= middle) {
                to = getFirstVisiblePosition() + child - getHeaderViewsCount();
            }
        }
        to = Math.max(0, Math.min(to, getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1));
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        invalidate();
        if (drop && dropListener != null) {
            dropListener.drop(dragFrom, to);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPoint.x, floatPoint.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
