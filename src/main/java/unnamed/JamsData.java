package unnamed;

import android.graphics.Paint;

import java.util.HashMap;

/**
 * The traffic styles (tjamstyles): the paint each style's tracks are drawn with. A style is read
 * from an element such as <style id="2" color="ffcc00" width="4"/>, the colour as RRGGBB or
 * AARRGGBB hexadecimal and the width in pixels; one with a missing or bad attribute is left out.
 */
public final class JamsData extends XmlHandler {
    /**
     * Keyed by style id; a later style with the same id replaces the earlier one.
     */
    private final HashMap<Integer, Paint> paints = new HashMap<Integer, Paint>();

    @Override
    public final void writeWithAttributes(String name, XmlAttributes attributes) {
        if (name.equals("style")) {
            try {
                String color = attributes.get("color");
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Six digits get full alpha added, so ffcc00 becomes 0xFFFFCC00; eight digits
                // carry their own alpha. The cast keeps the low 32 bits.
                paint.setColor((int) (Long.parseLong(color, 16) | (color.length() > 6 ? 0 : 0xFF000000L)));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(Float.parseFloat(attributes.get("width")));
                // The paint is stored only after every attribute has parsed, so a bad style leaves
                // no half-built paint.
                paints.put(Integer.valueOf(attributes.get("id")), paint);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only style attributes matter; closing tags and text are ignored.
     */
    @Override
    public final void write(String name) {
    }

    @Override
    public final void writeChars(char[] chars, int length) {
    }

    /** The paint of a style, or null for a style the document didn't hold. */
    final Paint getPaint(int styleId) {
        return paints.get(styleId);
    }
}
