/*
 * Stand-in for the map kit's scale: a text that tells how long 100 pixels of the map are at its
 * centre, brought up to date on each change of the map.
 */
package ru.yandex.yandexmapkit.map.scale;

import android.content.Context;
import android.widget.TextView;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapModel;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.CoordConversion;
import unnamed.MapPoint;
import unnamed.ScaleTextUpdater;

public class ScaleView extends TextView implements OnMapListener {
    /** The scale's text. */
    public final StringBuilder a = new StringBuilder();
    private final MapController controller;

    public ScaleView(Context context, MapController controller) {
        super(context);
        this.controller = controller;
        controller.addMapListener(this);
        onMapActionEvent(null);
    }

    @Override
    public void onMapActionEvent(MapEvent event) {
        MapModel model = controller.getMapModel();
        double lat = CoordConversion.toLL(new MapPoint(model.getX(), model.getY())).getLat();
        double metres = 100 * 2 * Math.PI * 6371000 * Math.cos(Math.toRadians(lat)) / (128 << model.getZoom());
        a.setLength(0);
        if (metres >= 1000) {
            a.append(Math.round(metres / 1000)).append(" км");
        } else {
            a.append(Math.round(metres)).append(" м");
        }
        post(new ScaleTextUpdater(this));
    }
}
