/*
 * Compound text showing a title, a new value and, when it differs, the old value struck through.
 * The constructors chain down to the three-argument one, which themes the children with a style,
 * inflates them, strikes through the old text and then reads the custom attributes in setAttrs.
 * Every text setter re-checks whether the old value is worth showing, and the style setters fan
 * out to all three children or to a subset.
 */
package ru.lansatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lansatia.R;

public class OldNewTextView extends LinearLayout {

    private static final String TAG = OldNewTextView.class.getSimpleName();

    private TextView oldTextView;

    private TextView newTextView;

    private TextView titleView;

    public OldNewTextView(Context context) {
        this(context, null);
    }

    /**
     * Passes no default style attribute; the default style reaches the children as their theme.
     */
    public OldNewTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OldNewTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int styleId;
        // A style given with the style attribute in XML wins, otherwise a fixed default style is
        // used; wrapping the context with it makes the inflated children pick it up as their
        // theme.
        if (attrs != null && attrs.getStyleAttribute() != 0) {
            styleId = attrs.getStyleAttribute();

        } else {
            styleId = R.style.pt_7_oldNew_text;
        }

        Context wrapper = new ContextThemeWrapper(getContext(), styleId);

        inflate(wrapper, R.layout.old_new_text_view, this);
        oldTextView = (TextView) findViewById(R.id.old_new_text_view_old_text);
        newTextView = (TextView) findViewById(R.id.old_new_text_view_new_text);
        titleView = (TextView) findViewById(R.id.old_new_text_view_title);

        // OR keeps the paint flags already set and only adds strike-through.
        oldTextView.setPaintFlags(oldTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        setAttrs(attrs, defStyle);
    }

    /**
     * Only attributes actually present are visited, by index; with null attrs nothing changes at
     * all, not even the title drawables.
     */
    public void setAttrs(AttributeSet attrs, int defStyle) {
        Drawable topIconDrawable = null;
        Drawable rightIconDrawable = null;
        Drawable bottomIconDrawable = null;
        Drawable leftIconDrawable = null;
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.OldNewTextViewStyle, defStyle, 0);

            int count = styledAttrs.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = styledAttrs.getIndex(i);
                switch (attr) {
                    case R.styleable.OldNewTextViewStyle_oldNewDrawablePadding:
                        titleView.setCompoundDrawablePadding(styledAttrs.getDimensionPixelSize(attr, 0));
                        break;
                    // Single-line and line count apply to the old and new texts only, not to the
                    // title.
                    case R.styleable.OldNewTextViewStyle_oldNewSingleLine:
                        Boolean b = styledAttrs.getBoolean(attr, true);
                        oldTextView.setSingleLine(b);
                        newTextView.setSingleLine(b);
                        break;
                    case R.styleable.OldNewTextViewStyle_oldNewLines:
                        oldTextView.setLines(styledAttrs.getInt(attr, -1));
                        newTextView.setLines(styledAttrs.getInt(attr, -1));
                        break;
                    case R.styleable.OldNewTextViewStyle_oldNewDrawableLeft:
                        leftIconDrawable = styledAttrs.getDrawable(attr);
                        break;
                    case R.styleable.OldNewTextViewStyle_oldNewDrawableRight:
                        rightIconDrawable = styledAttrs.getDrawable(attr);
                        break;
                    case R.styleable.OldNewTextViewStyle_oldNewDrawableTop:
                        topIconDrawable = styledAttrs.getDrawable(attr);
                        break;
                    case R.styleable.OldNewTextViewStyle_oldNewDrawableBottom:
                        bottomIconDrawable = styledAttrs.getDrawable(attr);
                        break;
                    // getDimension gives pixels and setTextSize takes scaled pixels, so the value
                    // is divided by density, e.g. 30 px at density 2.0 becomes 15, which matches
                    // the declared size when the font scale is 1.
                    case R.styleable.OldNewTextViewStyle_oldNewTextSize:
                        float size = styledAttrs.getDimension(attr, 15);
                        size /= getResources().getDisplayMetrics().density;
                        oldTextView.setTextSize(size);
                        newTextView.setTextSize(size);
                        titleView.setTextSize(size);
                        break;
                    case R.styleable.OldNewTextViewStyle_oldNewText:
                        newTextView.setText(styledAttrs.getText(attr));
                        break;
                }
            }

            // All four sides are set in one call, so a side not given in the attributes ends up
            // with no drawable.
            titleView.setCompoundDrawablesWithIntrinsicBounds(leftIconDrawable, topIconDrawable, rightIconDrawable,
                    bottomIconDrawable);

        }
    }

    public void setTypeface(Typeface typeface) {
        newTextView.setTypeface(typeface);
        oldTextView.setTypeface(typeface);
        titleView.setTypeface(typeface);
    }

    public void setOldText(String oldText) {
        oldTextView.setText(oldText);
        updateOldTextVisibility();
    }

    public void setOldText(int resId) {
        oldTextView.setText(resId);
        updateOldTextVisibility();
    }

    /**
     * The old text is shown only when it is non-empty and differs from the new one, e.g. old 5
     * with new 7 shows both, while old 5 with new 5 hides the old.
     */
    private void updateOldTextVisibility() {
        if (!TextUtils.isEmpty(oldTextView.getText())
                && !oldTextView.getText().equals(newTextView.getText())) {
            oldTextView.setVisibility(View.VISIBLE);
        } else {
            oldTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Changing the new text can hide or reveal the old one, hence the re-check.
     */
    public void setText(CharSequence text) {
        newTextView.setText(text);
        updateOldTextVisibility();
    }

    public void setText(int resId) {
        newTextView.setText(resId);
        updateOldTextVisibility();
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * The same appearance goes to all three children, replacing sizes set earlier from attributes.
     */
    public void setTextAppearance(Context wrapper, int resid) {
        oldTextView.setTextAppearance(wrapper, resid);
        newTextView.setTextAppearance(wrapper, resid);
        titleView.setTextAppearance(wrapper, resid);

    }

    /**
     * Drawables go to the title only, the same target setAttrs uses.
     */
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setTextColor(int color) {
        oldTextView.setTextColor(color);
        newTextView.setTextColor(color);
        titleView.setTextColor(color);
    }

    public void setOldTextColor(int color) {
        oldTextView.setTextColor(color);
    }

    /**
     * The title shares the new text's color, while the old text keeps its own.
     */
    public void setNewTextColor(int color) {
        newTextView.setTextColor(color);
        titleView.setTextColor(color);
    }
}
