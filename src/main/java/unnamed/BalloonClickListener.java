/*
 * Handles a click on a view inside a balloon: it passes the item and the view to the
 * OnBalloonListener that item.q returns for that view, and does nothing if there is none.
 */
package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;

public final class BalloonClickListener implements View.OnClickListener {

    final BalloonItem item;

    public BalloonClickListener(BalloonItem balloonItem) {
        this.item = balloonItem;
    }

    @Override
    public final void onClick(View view) {
        OnBalloonListener onBalloonListener = (OnBalloonListener) this.item.q.get(view);
        if (onBalloonListener != null) {
            onBalloonListener.onBalloonViewClick(this.item, view);
        }
    }
}
