/*
 * Stand-in for the map kit's balloon item: an item whose balloon, a text view, opens over the map
 * when the item is tapped (BalloonOverlay).
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.BalloonClickListener;

public class BalloonItem extends OverlayItem {
    /** How far the balloon is open, in percent. */
    public float p = 100;
    /** The listener of each view of the balloon that takes clicks. */
    public final Map<View, OnBalloonListener> q = new HashMap<View, OnBalloonListener>();
    private final Context context;
    private final CharSequence text;
    private boolean change = true;

    public BalloonItem(Context context, GeoPoint point, Drawable drawable, CharSequence text) {
        super(point, drawable);
        this.context = context;
        this.text = text;
    }

    /** Whether the balloon's view is to be made again. */
    public boolean a() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    /** The balloon's view, at most the given size. */
    public View a(int maxWidth, int maxHeight) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setMaxWidth(maxWidth);
        view.setMaxHeight(maxHeight);
        view.setBackgroundColor(0xFFFFFFFF);
        view.setTextColor(0xFF000000);
        view.setOnClickListener(new BalloonClickListener(this));
        return view;
    }
}
