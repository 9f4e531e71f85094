/*
 * Stand-in for the Android-PullToRefresh library's list (com.handmark.pulltorefresh.library): a
 * PullToRefreshBase around a ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        // Made from the context alone: unlike the library, which builds its list with the layout's
        // attributes, this list gets none of them.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
