/*
 * Sets the scale view's text to the string form of its field a; any exception, such as a being
 * null, is swallowed and the run has no effect.
 */
package unnamed;

import ru.yandex.yandexmapkit.map.scale.ScaleView;

public final class ScaleTextUpdater implements Runnable {

    final ScaleView view;

    public ScaleTextUpdater(ScaleView scaleView) {
        this.view = scaleView;
    }

    @Override
    public final void run() {
        try {
            this.view.setText(this.view.a.toString());
        } catch (Exception e) {
        }
    }
}
