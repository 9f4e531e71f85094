/*
 * Stand-in for the list-scroll helper com.listscroll.ScrollListenerBinder: it becomes the list's
 * scroll listener and passes every callback on to each listener added.
 */
package com.listscroll;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public class ScrollListenerBinder implements AbsListView.OnScrollListener {
    private final List<AbsListView.OnScrollListener> listeners = new ArrayList<>();

    public ScrollListenerBinder(AbsListView listView) {
        listView.setOnScrollListener(this);
    }

    public void addListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
