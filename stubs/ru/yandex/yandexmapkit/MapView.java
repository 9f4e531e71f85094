/*
 * Stand-in for the map kit's MapView: the map widget, created with the kit's API key. It holds
 * the view that draws the map (MapStaticView) and the MapController that moves it, the balloons
 * over the map, the zoom, find-me and traffic buttons on the right and the scale at the top left.
 * The kit reports a crash of the process through CrashHandler.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.yandex.core.CrashHandler;
import ru.yandex.yandexmapkit.map.jams.JamsButton;
import ru.yandex.yandexmapkit.map.scale.ScaleView;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import unnamed.MapStaticViewHandler;
import unnamed.ZoomButtonListener;

public class MapView extends RelativeLayout {
    private final MapController mapController;
    private final MapStaticViewHandler repaintHandler;

    public MapView(Context context, String apiKey) {
        super(context);
        CrashHandler.install(context.getApplicationContext());
        mapController = new MapController(this, apiKey);
        MapStaticView mapStaticView = new MapStaticView(context, mapController);
        repaintHandler = new MapStaticViewHandler(mapStaticView);
        addView(mapStaticView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapController.balloons = new BalloonOverlay(mapController);
        mapController.mOverlayManager.addOverlay(mapController.balloons);
        ZoomButtonListener listener = new ZoomButtonListener(mapController);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        mapController.zoomInButton = addButton(buttons, new Button(context), "+", listener);
        mapController.zoomOutButton = addButton(buttons, new Button(context), "-", listener);
        mapController.findMeButton = addButton(buttons, new Button(context), "Я", listener);
        mapController.semaphoreButton = (JamsButton) addButton(buttons, new JamsButton(context, mapController), null, listener);
        mapController.screenButtons = buttons;
        LayoutParams right = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(buttons, right);
        addView(new ScaleView(context, mapController));
    }

    private static View addButton(LinearLayout buttons, Button button, String text, View.OnClickListener listener) {
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(listener);
        buttons.addView(button);
        return button;
    }

    /** Each map keeps its own tile cache. */
    public static boolean isShareMemory() {
        return false;
    }

    public MapController getMapController() {
        return mapController;
    }

    /** Asks for the map to be drawn again, from any thread. */
    void repaint() {
        repaintHandler.sendEmptyMessage(0);
    }
}
