/*
 * Pauses the fragment's updates whenever the list leaves the idle scroll state, whether touch
 * scrolling or flinging, and resumes them once it is idle again; onScroll does nothing.
 */
package ru.lansatia.tasks;

import android.widget.AbsListView;

final class TasksScrollListener implements AbsListView.OnScrollListener {
    final TasksListFragment fragment;

    TasksScrollListener(TasksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override public final void onScrollStateChanged(AbsListView view, int scrollStateChanged) {
        if (scrollStateChanged == SCROLL_STATE_IDLE) {
            fragment.resumeUpdates();
        } else {
            fragment.pauseUpdates();
        }
    }
}
