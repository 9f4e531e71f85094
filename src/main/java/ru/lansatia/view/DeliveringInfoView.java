/*
 * Panel showing a predicted finish time both as time left and as clock time, with an optimize
 * button and a refresh button that swaps with a progress bar while loading. Each constructor
 * inflates the layout and then binds the children, which initViews expects to find. Clicks go to
 * the single DeliveringInfoListener set through setListener, and do nothing while none is set. The
 * owner drives showTimes, setLoading and setOptimizeEnabled as data arrives.
 */
package ru.lansatia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.util.FontUtils;
import ru.lansatia.util.PredictionTimeFormatter;

public class DeliveringInfoView extends RelativeLayout {

    private static final String TAG = DeliveringInfoView.class.getSimpleName();
    private TextView resultTimeTitle;
    private TextView lastTimeTitle;
    private TextView resultTimeValue;
    private TextView lastTimeValue;
    private ProgressBar progressBar;
    private ImageButton refreshButton;

    public DeliveringInfoView(Context context) {
        super(context);
        inflate(getContext(), R.layout.delivering_info_view, this);
        initViews();
    }

    public DeliveringInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.delivering_info_view, this);
        initViews();
    }

    public DeliveringInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.delivering_info_view, this);
        initViews();
    }

    /**
     * The optimize button gets the same typeface as the texts; the refresh button is an image and
     * gets none.
     */
    private void initViews() {
        resultTimeTitle = (TextView) findViewById(R.id.delivering_info_result_time_title);
        lastTimeTitle = (TextView) findViewById(R.id.delivering_info_last_time_title);
        resultTimeValue = (TextView) findViewById(R.id.delivering_info_result_time_value);
        lastTimeValue = (TextView) findViewById(R.id.delivering_info_last_time_value);
        progressBar = (ProgressBar) findViewById(R.id.delivering_info_progress_bar);
        refreshButton = (ImageButton) findViewById(R.id.delivering_info_refresh_button);
        optimizeButton = (Button) findViewById(R.id.delivering_info_optimize_button);

        Typeface typeface = FontUtils.getTypeface(getContext());
        resultTimeTitle.setTypeface(typeface);
        lastTimeTitle.setTypeface(typeface);
        resultTimeValue.setTypeface(typeface);
        lastTimeValue.setTypeface(typeface);
        optimizeButton.setTypeface(typeface);

        // The listener field is read at click time rather than captured now, so a listener set
        // after construction still receives clicks.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        optimizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onOptimize();
                }
            }
        });
    }


    /**
     * Both values are cleared first, so a null cursor leaves them blank instead of showing stale
     * times. The cursor's current row is read and the cursor is not moved. The prediction is added
     * to the current time as a millisecond offset, e.g. 1,800,000 gives a moment half an hour from
     * now, which is formatted once as time left and once as clock time.
     */
    public final void showTimes(TasksDistanceCursor cursor) {
        resultTimeValue.setText("");
        lastTimeValue.setText("");

        if (cursor != null) {
            long lastTime = System.currentTimeMillis() + cursor.getPredictionTime();
            if (lastTime > 0) {
                PredictionTimeFormatter formatter = new PredictionTimeFormatter(getContext());
                resultTimeValue.setText(formatter.formatTimeLeft(lastTime));
                lastTimeValue.setText(PredictionTimeFormatter.formatTime(lastTime));
            }
        }
    }

    DeliveringInfoListener listener;
    private Button optimizeButton;


    /**
     * Keeps the progress bar and refresh button mutually exclusive; b is unboxed, so it must not
     * be null.
     */
    public final void setLoading(Boolean b) {
        progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        refreshButton.setVisibility(b ? View.GONE : View.VISIBLE);
    }


    public final void setOptimizeEnabled(Boolean b) {
        optimizeButton.setEnabled(b);
    }


    public void setListener(DeliveringInfoListener listener) {
        this.listener = listener;
    }
}
