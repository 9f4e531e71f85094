/*
 * Base row for the task lists. Every constructor inflates one shared row layout that holds both a
 * task block and a divider block, and the public bind methods choose which block to show. They
 * then set the accept button and drag handle and fill the texts from a new task row and,
 * optionally, an old one. The OldNewTextView fields receive both the current and the previous
 * value; an empty old text is passed when there is no old row. Subclasses only choose which bind
 * method a row type gets. bindContent overrides the background set before it, unless a bind method
 * sets the background again afterwards.
 */
package ru.lansatia.view.tasksList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.util.FontUtils;
import ru.lansatia.util.PredictionTimeFormatter;
import ru.lansatia.view.OldNewTextView;

public abstract class TaskListItemView extends RelativeLayout {

    private final static String TAG = TaskListItemView.class.getSimpleName();

    /**
     * Created per row in initViews; supplies the interval and prediction text plus the clock icons
     * and label color used by the bind methods.
     */
    private PredictionTimeFormatter formatter;

    protected OldNewTextView addressText;
    protected TextView predictionText;

    protected ImageView acceptButton;

    protected View taskContainer;
    protected OldNewTextView titleText;
    protected OldNewTextView deliveryTimeText;
    protected ImageView draggerImage;
    protected OldNewTextView subwayText;
    protected View dividerContainer;
    protected TextView dividerTitle;

    /**
     * Loaded once per row and reapplied to the subway line on every bind.
     */
    protected Drawable metroIcon;

    protected Drawable newTaskGradient;
    protected Drawable changedTaskGradient;

    /**
     * Used to clear the task block's background; bindContent may later replace it with a gradient
     * drawable.
     */
    protected int transparentColor;

	public TaskListItemView(Context context) {
		super(context);
		inflate(getContext(), R.layout.task_list_item, this);
		initViews();
	}
	
	public TaskListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.task_list_item, this);
		initViews();
	}

	public TaskListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.task_list_item, this);
        initViews();
    }

    /**
     * Must run after inflate, because every lookup searches the row layout that was just inflated
     * into this view.
     */
    private void initViews() {
        taskContainer = findViewById(R.id.task_container);
        formatter = new PredictionTimeFormatter(getContext());
        acceptButton = (ImageView)findViewById(R.id.accept_button);
        titleText = (OldNewTextView)findViewById(R.id.title);
        draggerImage = (ImageView)findViewById(R.id.dragger_image);
        addressText = (OldNewTextView)findViewById(R.id.task_list_item_address);
        deliveryTimeText  = (OldNewTextView)findViewById(R.id.task_list_item_delivery_time);
        predictionText  = (TextView)findViewById(R.id.task_list_item_prediction_time);
        subwayText  = (OldNewTextView)findViewById(R.id.task_list_item_subway);
        dividerContainer = findViewById(R.id.divider_container);
        dividerTitle = (TextView)findViewById(R.id.divider_title);
        metroIcon = getContext().getResources().getDrawable(R.drawable.metro_gray_icon);
        transparentColor = getContext().getResources().getColor(android.R.color.transparent);
        newTaskGradient = getContext().getResources().getDrawable(R.drawable.gradient_for_new_task);
        changedTaskGradient = getContext().getResources().getDrawable(R.drawable.gradient_for_changed_task);

        // Bold for the title and regular for the other text lines; bindWithPrediction later
        // changes only the prediction font.
        Typeface typeface = FontUtils.getRegularTypeface(getContext());
        Typeface boldTypeface = FontUtils.getBoldTypeface(getContext());

        titleText.setTypeface(boldTypeface);
        addressText.setTypeface(typeface);
        deliveryTimeText.setTypeface(typeface);
        predictionText.setTypeface(typeface);
        subwayText.setTypeface(typeface);
    }

    /**
     * Applied to all five text fields. No bind method in this class reapplies an active
     * appearance.
     */
    private void setInactiveTextAppearance() {
        titleText.setTextAppearance(getContext(), R.style.pt_7_inactiveText);
        addressText.setTextAppearance(getContext(), R.style.pt_5_inactiveText);
        deliveryTimeText.setTextAppearance(getContext(), R.style.pt_5_inactiveText);
        predictionText.setTextAppearance(getContext(), R.style.pt_5_inactiveText);
        subwayText.setTextAppearance(getContext(), R.style.pt_5_inactiveText);
    }

    /**
     * The divider and task blocks exclude each other: exactly one is VISIBLE and the other is
     * GONE.
     */
    private void setDividerVisible(boolean isDivider) {
        dividerContainer.setVisibility(isDivider ?
                View.VISIBLE  : View.GONE
        );
        taskContainer.setVisibility(isDivider ?
                View.GONE : View.VISIBLE
        );
    }

    /**
     * The parameter shadows the field of the same name, so the field is reached through
     * this.dividerTitle.
     */
    protected final void showDividerTitle(String dividerTitle) {
        setDividerVisible(true);

        this.dividerTitle.setText(dividerTitle);
    }

    /**
     * New-task layout: accept button shown, drag handle hidden. The added_background color set
     * next is then replaced by newTaskGradient, because bindContent runs with a null old row.
     */
    public final void bindNewTask(TasksCursor newTask) {
        setDividerVisible(false);

        draggerImage.setVisibility(View.GONE);
        acceptButton.setVisibility(View.VISIBLE);

        taskContainer.setBackgroundColor(
                getContext().getResources().getColor(R.color.added_background)
        );

        bindContent(newTask, null);
    }

    /**
     * bindContent replaces this transparent background with changedTaskGradient when the two rows
     * are not equal, or with newTaskGradient when oldTask is null.
     */
    public final void bindChangedTask(TasksCursor newTask, TasksCursor oldTask) {
        setDividerVisible(false);

        draggerImage.setVisibility(View.GONE);
        acceptButton.setVisibility(View.VISIBLE);

        taskContainer.setBackgroundColor(transparentColor);

        bindContent(newTask, oldTask);
    }

    /**
     * Prediction row: it shows the drag handle instead of the accept button. After the shared
     * binding, it appends the prediction and colors the delivery and prediction texts by timing.
     */
    public final void bindWithPrediction(TasksDistanceCursor newTask, TasksCursor oldTask) {
        setDividerVisible(false);

        taskContainer.setBackgroundColor(transparentColor);

        acceptButton.setVisibility(View.GONE);

        draggerImage.setVisibility(View.VISIBLE);

        bindContent(newTask, oldTask);

        String predictionTextString = formatter.formatPrediction(newTask);
        // The prediction is shown in parentheses after a space. Example: a formatted value p is
        // displayed as " (p)".
        predictionText.setText(" (" + predictionTextString + ")");

        // Three cases, checked in order. A negative offset gives red text, the highlight font and
        // a red clock. Otherwise, a row that is not on time gets red text with the regular font.
        // Otherwise the label color and the normal clock are used. Each case replaces the gray
        // clock that bindContent just set.
        if (PredictionTimeFormatter.isNegativeOffset(newTask)) {
            predictionText.setTextColor(Color.RED);
            deliveryTimeText.setTextColor(Color.RED);

            predictionText.setTypeface(FontUtils.getHighlightTypeface(getContext()));
            deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(formatter.redClocksIcon, null, null, null);
        }
        else if (!PredictionTimeFormatter.isOnTime(newTask)) {
            predictionText.setTextColor(Color.RED);
            deliveryTimeText.setTextColor(Color.RED);

            predictionText.setTypeface(FontUtils.getRegularTypeface(getContext()));
            deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(formatter.redClocksIcon, null, null, null);
        }
        else {
            predictionText.setTextColor(formatter.labelColor);
            deliveryTimeText.setTextColor(formatter.labelColor);

            predictionText.setTypeface(FontUtils.getRegularTypeface(getContext()));
            deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(formatter.clockIcon, null, null, null);
        }
    }

    /**
     * Here the inactive styles are applied before bindContent, so the texts it sets appear in that
     * style. The background is reset to transparent after bindContent, overriding any gradient it
     * chose.
     */
    public final void bindInactive(TasksCursor newTask, TasksCursor oldTask) {
        setDividerVisible(false);

        acceptButton.setVisibility(View.GONE);
        draggerImage.setVisibility(View.GONE);

        taskContainer.setBackgroundColor(transparentColor);

        setInactiveTextAppearance();

        bindContent(newTask, oldTask);

        taskContainer.setBackgroundColor(transparentColor);
    }

    /**
     * Like bindInactive, but the inactive style is applied after the texts are filled and the
     * background is set only once at the end. predictionText is not written by bindContent, so it
     * keeps any text from an earlier bind.
     */
    public final void bindInactiveAfterBind(TasksCursor newTask, TasksCursor oldTask) {
        setDividerVisible(false);

        acceptButton.setVisibility(View.GONE);
        draggerImage.setVisibility(View.GONE);

        bindContent(newTask, oldTask);

        setInactiveTextAppearance();

        taskContainer.setBackgroundColor(transparentColor);
    }

    /**
     * Fills address, title, subway and delivery interval from newTask. Each OldNewTextView gets
     * the old row's value or an empty string. The background is chosen by whether an old row
     * exists and whether it equals the new one.
     */
    private void bindContent(TasksCursor newTask, TasksCursor oldTask) {
        String formattedAddress = newTask.getFormattedAddress();

        // INVISIBLE rather than GONE keeps the empty line's space, so the other lines stay in
        // place.
        if (TextUtils.isEmpty(formattedAddress)) {
            addressText.setVisibility(INVISIBLE);
        }
        else {
            addressText.setVisibility(VISIBLE);
            addressText.setText(formattedAddress);
        }

        if (oldTask != null) {
            String oldAddressString = oldTask.getFormattedAddress();
            addressText.setOldText(oldAddressString);
        }
        else {
            addressText.setOldText("");
        }

        // The title label is task_name or delivery_name, formatted with an empty argument and
        // chosen by getIsDelivery.
        if (!newTask.getIsDelivery()) {
            titleText.setTitleText(getContext().getString(R.string.task_name, ""));
        }
        else {
            titleText.setTitleText(getContext().getString(R.string.delivery_name, ""));
        }

        titleText.setText(newTask.getName());

        if (oldTask != null) {
            titleText.setOldText(oldTask.getName());
        }
        else {
            titleText.setOldText("");
        }

        // The metro icon is set even when the subway line ends up invisible.
        subwayText.setCompoundDrawablesWithIntrinsicBounds(metroIcon, null, null, null);

        String stationString = newTask.getStation();
        if (TextUtils.isEmpty(stationString)) {
            subwayText.setVisibility(INVISIBLE);
        }
        else {
            subwayText.setVisibility(VISIBLE);
            subwayText.setText(stationString);
            if (oldTask != null) {
                subwayText.setOldText(oldTask.getStation());
            }
            else {
                subwayText.setOldText("");
            }
        }

        // With an old row positioned before the first or after the last row, the background is
        // first set to transparent, but the equals check below can still replace it. If
        // TasksCursor does not override equals, two different cursor objects always count as
        // changed.
        if (oldTask != null) {
            if ((oldTask.isAfterLast()) || (oldTask.isBeforeFirst())) {
                taskContainer.setBackgroundColor(transparentColor);
            }
            if (!oldTask.equals(newTask)) {
                taskContainer.setBackgroundDrawable(changedTaskGradient);
            }
        }
        else {
            taskContainer.setBackgroundDrawable(newTaskGradient);
        }

        // The gray clock is the default; bindWithPrediction may replace it with a red or normal
        // clock afterwards.
        deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(formatter.grayClockIcon, null, null, null);
        deliveryTimeText.setText(formatter.formatInterval(newTask));
        if (oldTask != null) {
            deliveryTimeText.setOldText(formatter.formatInterval(oldTask));
        }
        else {
            deliveryTimeText.setOldText("");
        }
    }

    /**
     * The listener is attached to the accept image, which receives clicks only while visible:
     * after bindNewTask or bindChangedTask.
     */
    public void setOnAcceptButtonClickListener(View.OnClickListener onAcceptButtonClickListener) {
        acceptButton.setOnClickListener(onAcceptButtonClickListener);
    }

    // Height is always measured unconstrained

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 0 is UNSPECIFIED with size 0, so the parent's height limit is ignored and the
        // row takes its content height.
        super.onMeasure(widthMeasureSpec, 0);
    }

}
