/*
 * Location item that draws a circle: its bounds are a square of side 2 × radius centred on its
 * screen point. It starts hidden at (0, 0), with b(3) and priority -128.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class RadiusLocationItem extends MyLocationItem {

    static Shape circleShape = new OvalShape();

    /**
     * Static, so it is shared by every instance made through the public constructor.
     */
    static ShapeDrawable circleDrawable = new ShapeDrawable(circleShape);

    private float radius = 0.0f;

    public RadiusLocationItem() {
        this(new GeoPoint(0.0d, 0.0d), circleDrawable);
    }

    private RadiusLocationItem(GeoPoint geoPoint, Drawable drawable) {
        super(geoPoint, drawable);
        b(3);
        setVisible(false);
        setPriority((byte) -128);
    }

    public final void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public final Rect getRectBounds() {
        // Example: screen point (200, 300) with radius 50 gives left 150, top 250, right 250,
        // bottom 350, with fractions truncated toward zero by the int casts. Each call refills and
        // returns the same Rect i.
        float radius = this.radius;
        float x = getScreenPoint().getX();
        float y = getScreenPoint().getY();
        this.i.left = (int) (x - radius);
        this.i.top = (int) (y - radius);
        this.i.right = (int) (x + radius);
        this.i.bottom = (int) (radius + y);
        return this.i;
    }
}
