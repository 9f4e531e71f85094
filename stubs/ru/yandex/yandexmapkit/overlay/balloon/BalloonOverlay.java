/*
 * Stand-in for the map kit's balloon overlay: a tap on one of its items opens the item's balloon
 * above it, in a container over the map (BalloonLayoutTask makes the view, BalloonAnimator opens
 * it with a bounce).
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import unnamed.BalloonAnimator;
import unnamed.BalloonLayoutTask;

public class BalloonOverlay extends Overlay {
    /** How long a balloon takes to open, in milliseconds. */
    public static int a = 300;

    /** The room of a balloon: a the width kept free beside it, b its greatest height. */
    public static final class Frame {
        public final int a;
        public final int b;
        private final float density;

        Frame(int a, int b, float density) {
            this.a = a;
            this.b = b;
            this.density = density;
        }

        /** The screen density; a balloon opens from ten times it, in percent. */
        public float a() {
            return density;
        }
    }

    private final Frame frame;
    private final FrameLayout container;
    private BalloonItem shown;
    private boolean opening;

    public BalloonOverlay(MapController mapController) {
        super(mapController);
        float density = mapController.getContext().getResources().getDisplayMetrics().density;
        frame = new Frame((int) (40 * density), (int) (200 * density), density);
        container = new FrameLayout(mapController.getContext());
        mapController.getMapView().addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A tap on an item opens its balloon. */
    @Override
    public boolean onSingleTapUp(float x, float y) {
        List<OverlayItem> items = getPrepareDrawList();
        for (int index = items.size() - 1; index >= 0; index--) {
            OverlayItem item = items.get(index);
            if (item instanceof BalloonItem && item.getRectBounds().contains((int) x, (int) y)) {
                show((BalloonItem) item);
                return true;
            }
        }
        return false;
    }

    /** Opens the item's balloon in place of the one shown; the item joins this overlay. */
    public void show(BalloonItem item) {
        addOverlayItem(item);
        opening = true;
        container.post(new BalloonLayoutTask(this, item));
    }

    /** Keeps the balloon above its item, at its opening scale. */
    @Override
    public List prepareDraw() {
        List list = super.prepareDraw();
        BalloonItem item = shown;
        if (item != null && container.getChildCount() > 0) {
            View view = container.getChildAt(0);
            container.setPivotX(view.getWidth() / 2f);
            container.setPivotY(view.getHeight());
            container.setX(item.getScreenPoint().getX() - view.getWidth() / 2f);
            container.setY(item.getRectBounds().top - view.getHeight());
            container.setScaleX(item.p / 100);
            container.setScaleY(item.p / 100);
        }
        return list;
    }

    /** Whether a balloon is about to open. */
    public static boolean a(BalloonOverlay overlay) {
        return overlay.opening;
    }

    public static void a(BalloonOverlay overlay, boolean opening) {
        overlay.opening = opening;
    }

    public static Frame b(BalloonOverlay overlay) {
        return overlay.frame;
    }

    /** The item whose balloon is shown. */
    public static void a(BalloonOverlay overlay, BalloonItem item) {
        overlay.shown = item;
    }

    /** Opens the item's balloon. */
    public static void b(BalloonOverlay overlay, BalloonItem item) {
        overlay.container.post(new BalloonAnimator(overlay, item, null));
    }

    public static ViewGroup c(BalloonOverlay overlay) {
        return overlay.container;
    }

    public static MapController d(BalloonOverlay overlay) {
        return overlay.getMapController();
    }

    public static MapController e(BalloonOverlay overlay) {
        return overlay.getMapController();
    }

    public static MapController f(BalloonOverlay overlay) {
        return overlay.getMapController();
    }
}
