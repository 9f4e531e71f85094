/*
 * Composite button that inflates its own layout into itself, then keeps references to a text child
 * and an icon child so callers can set the label and the image directly. Each constructor inflates
 * before initViews, because the child lookups only find views once the layout has been added.
 */
package ru.lansatia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.util.FontUtils;

public class ButtonWithIcon extends RelativeLayout {

    private static final String TAG = ButtonWithIcon.class.getSimpleName();
    private TextView textView;
    private ImageView iconView;

    public ButtonWithIcon(Context context) {
        super(context);
        inflate(getContext(), R.layout.button_with_icon, this);
        initViews();
    }

    public ButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.button_with_icon, this);
        initViews();
    }

    public ButtonWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.button_with_icon, this);
        initViews();
    }

    /**
     * Only the label gets the typeface from FontUtils; the icon child needs none.
     */
    private void initViews() {
        textView = (TextView) findViewById(R.id.button_with_icon_text);
        iconView = (ImageView) findViewById(R.id.button_with_icon_icon);

        Typeface typeface = FontUtils.getTypeface(getContext());
        textView.setTypeface(typeface);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Takes a drawable resource id, not a Drawable.
     */
    public void setIcon(int id) {
        iconView.setImageResource(id);
    }
}
