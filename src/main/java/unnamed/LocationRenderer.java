/*
 * Draws a MyLocationItem in a way chosen by getType(). Type 1 draws the item's drawable in its
 * bounds, rotated by the bearing about the screen point unless c() is true. Type 2 draws a
 * LocationMarkerItem's drawable, tinted with a blue MULTIPLY filter while its custom drawable is
 * enabled. Type 3 draws a ShapeDrawable twice, first filled and then outlined. Any other type
 * draws nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;

public final class LocationRenderer implements IRender {

    /**
     * Both paints are built once and copied into the shape's own paint at draw time, so the
     * ShapeDrawable keeps the outline paint after each type 3 draw.
     */
    Paint fillPaint;
    Paint strokePaint;

    public LocationRenderer() {
        new Paint(Paint.FILTER_BITMAP_FLAG);
        this.fillPaint = new Paint();
        this.fillPaint.setColor(867934082);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        this.strokePaint.setColor(-6913165);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(1.0f);
        this.strokePaint.setAntiAlias(true);
    }

    @Override
    public final void draw(Canvas canvas, OverlayItem overlayItem) {
        MyLocationItem myLocationItem = (MyLocationItem) overlayItem;
        myLocationItem.getOffsetCenterX();
        myLocationItem.getOffsetX();
        myLocationItem.getOffsetCenterY();
        myLocationItem.getOffsetY();
        Drawable drawable;
        switch (myLocationItem.getType()) {
            case 1:
                drawable = myLocationItem.getDrawable();
                if (myLocationItem.c()) {
                    drawable.setBounds(myLocationItem.getRectBounds());
                    drawable.draw(canvas);
                    return;
                }
                // save and restore limit the rotation to this one draw, so items drawn later on
                // the same canvas aren't rotated.
                canvas.save();
                canvas.rotate(myLocationItem.getBearing(), myLocationItem.getScreenPoint().getX(), myLocationItem.getScreenPoint().getY());
                drawable.setBounds(myLocationItem.getRectBounds());
                drawable.draw(canvas);
                canvas.restore();
                return;
            case 2:
                LocationMarkerItem locationMarkerItem = (LocationMarkerItem) myLocationItem;
                drawable = myLocationItem.getDrawable();
                drawable.setBounds(myLocationItem.getRectBounds());
                // The color filter stays on the drawable between draws, so the else branch must
                // clear it; otherwise a marker that was tinted once would stay tinted.
                if (locationMarkerItem.isCustomDrawableEnabled()) {
                    drawable.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
                } else {
                    drawable.clearColorFilter();
                }
                drawable.draw(canvas);
                return;
            case 3:
                ShapeDrawable shapeDrawable = (ShapeDrawable) myLocationItem.getDrawable();
                // The fill is drawn first and the 1-pixel stroke second, with the same bounds, so
                // the outline sits on top of the filled shape.
                shapeDrawable.getPaint().set(this.fillPaint);
                shapeDrawable.setBounds(myLocationItem.getRectBounds());
                shapeDrawable.draw(canvas);
                shapeDrawable.getPaint().set(this.strokePaint);
                shapeDrawable.setBounds(myLocationItem.getRectBounds());
                shapeDrawable.draw(canvas);
                return;
            default:
                return;
        }
    }
}
