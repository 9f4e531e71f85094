/*
 * Stand-in for the Android-PullToRefresh library's base view (com.handmark.pulltorefresh.library;
 * the served apklib lacks members the app calls): the refreshable view with a pull layout and a
 * loading view at each end, each holding the pull_to_refresh_text and pull_to_refresh_image views
 * that the app styles. No refresh listener is ever set, so nothing refreshes: the pull layouts and
 * loading views stay hidden, and neither the mode nor stopping scrolling while refreshing changes
 * anything.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        BOTH
    }

    private final T refreshableView;
    private final View headerLayout;
    private final View footerLayout;
    private final View headerLoadingView;
    private final View footerLoadingView;

    protected PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = loadingLayout(context);
        footerLayout = loadingLayout(context);
        headerLoadingView = loadingLayout(context);
        footerLoadingView = loadingLayout(context);
        refreshableView = createRefreshableView(context);
        addView(headerLayout);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerLayout);
    }

    /**
     * Takes no AttributeSet, unlike the library's method, so XML attributes never reach the
     * refreshable view.
     */
    protected abstract T createRefreshableView(Context context);

    /** A hidden row of the pull image and text, with the ids of the app's resources. */
    private static View loadingLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        ImageView image = new ImageView(context);
        image.setId(context.getResources().getIdentifier("pull_to_refresh_image", "id", context.getPackageName()));
        TextView text = new TextView(context);
        text.setId(context.getResources().getIdentifier("pull_to_refresh_text", "id", context.getPackageName()));
        layout.addView(image);
        layout.addView(text);
        layout.setVisibility(GONE);
        return layout;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
    }

    public final View getHeaderLayout() {
        return headerLayout;
    }

    public final View getFooterLayout() {
        return footerLayout;
    }

    public final View getmHeaderLoadingView() {
        return headerLoadingView;
    }

    public final View getmFooterLoadingView() {
        return footerLoadingView;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disable) {
    }
}
