/*
 * Stand-in for the map kit's traffic button: a plain coloured button showing the traffic level
 * of the map's centre (JamInformer): grey while traffic is hidden, red, yellow or green with the
 * level, pale when there is no data, blinking while it is awaited.
 */
package ru.yandex.yandexmapkit.map.jams;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import ru.yandex.yandexmapkit.MapController;
import unnamed.JamInformer;
import unnamed.JamsButtonBlinker;
import unnamed.JamsOverlay;

public class JamsButton extends Button {
    /**
     * The look of each state: 0 traffic hidden, 1 red, 2 yellow, 3 green, 4 no data, 5 awaited
     * (levels 0 and 1 blink), 6 a level of no known colour.
     */
    public final Drawable[] a = new Drawable[7];
    /** The state shown. */
    public int b;
    /** The level a[5] shows. */
    public int c;
    public final Handler d = new Handler(Looper.getMainLooper());
    /** Stops the blinking. */
    public boolean e;
    private final MapController controller;

    public JamsButton(Context context, MapController controller) {
        super(context);
        this.controller = controller;
        int[] colors = {0xFF9E9E9E, 0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFFE0E0E0, 0, 0xFF1E88E5};
        for (int state = 0; state < a.length; state++) {
            a[state] = new ColorDrawable(colors[state]);
        }
        LevelListDrawable blinking = new LevelListDrawable();
        blinking.addLevel(0, 0, new ColorDrawable(0xFFE0E0E0));
        blinking.addLevel(1, 1, new ColorDrawable(0xFF9E9E9E));
        a[5] = blinking;
        updateState(null);
    }

    public void updateState(JamInformer informer) {
        JamsOverlay jams = controller.jams;
        int state = jams == null || !jams.isVisible() ? 0
                : informer != null ? informer.colorCode : jams.getNoJamsVisible() ? 5 : 4;
        setText(state != 0 && informer != null ? String.valueOf(informer.value) : "Пробки");
        setBackgroundDrawable(a[state]);
        boolean blinkingStarts = state == 5 && b != 5;
        b = state;
        if (blinkingStarts) {
            d.post(new JamsButtonBlinker(this));
        }
    }
}
