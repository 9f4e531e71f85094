/*
 * Animates a balloon item's p value in three straight-line phases, posting itself on the map view
 * every 10 ms until BalloonOverlay.a milliseconds have passed since construction. Each run finds
 * the current phase from the running total of phase durations, sets p between that phase's start
 * and end values, and asks for a repaint. Once the time is up, it sets p to 100, notifies the
 * listener if there is one, and repaints once more.
 */
package unnamed;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;

public final class BalloonAnimator implements Runnable {

    /**
     * Row 0 holds the phase durations (45%, 35% and 20% of BalloonOverlay.a), row 1 the start
     * value of each phase and row 2 its end value. Phases 0 and 1 end on the value the next phase
     * starts from.
     */
    float[][] keyValues;

    /**
     * Set in the constructor, so elapsed time counts from construction, not from the first run.
     */
    long startTime;

    final BalloonItem item;
    final BalloonOverlay overlay;

    final OnBalloonListener listener;

    public BalloonAnimator(BalloonOverlay balloonOverlay, BalloonItem balloonItem, OnBalloonListener onBalloonListener) {
        this.overlay = balloonOverlay;
        this.item = balloonItem;
        this.listener = onBalloonListener;
        this.startTime = System.currentTimeMillis();
        this.keyValues = new float[][]{new float[]{((float) BalloonOverlay.a) * 0.45f, ((float) BalloonOverlay.a) * 0.35f, ((float) BalloonOverlay.a) * 0.2f}, new float[]{BalloonOverlay.b(balloonOverlay).a() * 10.0f, 110.0f, 98.0f}, new float[]{110.0f, 98.0f, 100.0f}};
    }

    @Override
    public final void run() {
        long currentTimeMillis = System.currentTimeMillis() - this.startTime;
        int phaseEnd;
        float startValue;
        if (currentTimeMillis <= ((long) BalloonOverlay.a)) {
            int phase = 0;
            phaseEnd = 0;
            int phaseStart = 0;
            // Example with BalloonOverlay.a = 1000: the durations are 450, 350 and 200, and
            // elapsed 600 falls in phase 1, so p = 110 + (98 − 110) / 350 × (600 − 450) ≈ 104.86.
            // The durations are truncated to int, so their sum can be slightly less than a; in
            // that gap no phase matches and p keeps its last value for that tick.
            while (phase < this.keyValues[0].length) {
                phaseEnd += (int) this.keyValues[0][phase];
                if (currentTimeMillis < ((long) phaseEnd)) {
                    startValue = this.keyValues[1][phase];
                    this.item.p = ((this.keyValues[2][phase] - this.keyValues[1][phase]) / this.keyValues[0][phase]) * ((float) (currentTimeMillis - phaseStart)) + startValue;
                    break;
                }
                phase++;
                phaseStart = phaseEnd;
            }
            BalloonOverlay.e(this.overlay).notifyRepaint();
            BalloonOverlay.f(this.overlay).getMapView().postDelayed(this, 10);
            return;
        }
        // Past the end, p is set directly to the final key value, so the result doesn't depend on
        // a tick landing exactly on the last phase end.
        this.item.p = 100.0f;
        if (this.listener != null) {
            this.listener.onBalloonAnimationEnd(this.item);
        }
        BalloonOverlay.d(this.overlay).notifyRepaint();
    }
}
