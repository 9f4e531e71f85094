/*
 * Stand-in for the map kit's balloon listener: clicks on a balloon's views, and the end of its
 * opening.
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.view.View;

public interface OnBalloonListener {
    void onBalloonViewClick(BalloonItem item, View view);

    void onBalloonAnimationEnd(BalloonItem item);
}
