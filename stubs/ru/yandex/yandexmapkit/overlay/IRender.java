/*
 * Stand-in for the map kit's item renderer: draws an overlay's item in its own way.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;

public interface IRender {
    void draw(Canvas canvas, OverlayItem item);
}
