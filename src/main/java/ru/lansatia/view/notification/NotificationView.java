/*
 * A RelativeLayout that serves as the base notification card. It inflates a shared frame (title,
 * scrollable content container, accept and show buttons), lets subclasses add content through
 * inflateContent, and forwards button clicks and touches to one NotificationListener. The
 * constructor order matters: the formatter is created before inflateContent so subclasses can use
 * it, and the click handlers are attached afterwards because the buttons exist only once the frame
 * is inflated. onMeasure limits the height of the scroll area to a dimension resource.
 */
package ru.lansatia.view.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.util.PredictionTimeFormatter;

public class NotificationView extends RelativeLayout {

    protected PredictionTimeFormatter formatter;

    protected Button acceptButton;
    protected Button showButton;
    protected TextView titleText;

    protected ViewGroup contentContainer;
    private ScrollView contentScroll;

    /**
     * Can stay null; every callback site checks it first. NotificationTouchListener reads this
     * field directly.
     */
    protected NotificationListener listener;

    public NotificationView(Context context) {
        super(context);
        init(context);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        formatter = new PredictionTimeFormatter(context);

        // inflateContent is overridable and runs while a subclass is still being constructed, so
        // an override must not rely on subclass field initializers or constructor bodies.
        inflateContent(context);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (NotificationView.this.listener != null) {
                    NotificationView.this.listener.onAccept();
                }
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (NotificationView.this.listener != null) {
                    NotificationView.this.listener.onShowChanges();
                }
            }
        });

        // The touch listener sits on the card itself; touches the buttons consume as clicks are
        // handled by their own click listeners.
        setOnTouchListener(new NotificationTouchListener(this));
    }

    /**
     * Subclasses override this, call super first, then inflate their own layout into
     * contentContainer.
     */
    protected void inflateContent(Context context) {
        inflate(context, R.layout.notification_view, this);

        contentContainer = (ViewGroup) findViewById(R.id.notification_content_container);
        contentScroll = (ScrollView) findViewById(R.id.notification_content_scroll);
        acceptButton = (Button) findViewById(R.id.notification_accept_button);
        showButton = (Button) findViewById(R.id.notification_show_button);
        titleText = (TextView) findViewById(R.id.notification_title_text_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the scroll area at a fixed maximum; shorter content keeps its own height.
        int maxContainerHeight = getResources().getDimensionPixelOffset(
                R.dimen.notification_view_max_container_height
        );

        // The layout params are changed in place and then set back on the next steps, which
        // requests a new layout of the scroll view.
        ViewGroup.LayoutParams layoutParams = contentScroll.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;

        // Measuring the container with an UNSPECIFIED height gives its full natural height.
        // Example: with a 300px cap, 120px of content gives a 120px scroll area, while 800px gives
        // 300px and the rest scrolls.
        contentContainer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layoutParams.height = Math.min(maxContainerHeight, contentContainer.getMeasuredHeight());
        contentScroll.setLayoutParams(layoutParams);

        // The card is measured after the scroll height is adjusted, so its own size reflects the
        // capped area.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     *
     * Register a callback for changes in NotificationView
     */
    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the title text; bind methods of some subclasses also set titleText, so the last
     * call wins.
     */
    public void setText(int resId) {
        titleText.setText(resId);
    }

}
