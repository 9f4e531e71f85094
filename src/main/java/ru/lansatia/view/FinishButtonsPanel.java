/*
 * Row of task-ending buttons whose visible set depends on the current task, its products and
 * whether the task still matches its original copy. The children are not inflated here but looked
 * up in onFinishInflate, so the panel must come from a layout that contains them, and
 * updateButtons may only run after that. Each click is forwarded to the ActivityListener set with
 * setListener and is ignored while none is set.
 */
package ru.lansatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.lansatia.R;
import ru.lansatia.db.table.products.ProductsCursor;
import ru.lansatia.db.table.tasks.TasksCursor;

public class FinishButtonsPanel extends LinearLayout {

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public FinishButtonsPanel(Context context) {
        super(context);
    }

    public FinishButtonsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinishButtonsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Button rejectButton;
    private Button partiallyButton;
    private Button finishButton;
    private Button returnButton;
    private Button acceptChangesButton;

    ActivityListener listener;

    /**
     * Runs once the XML children exist; each handler reads the listener field at click time, so
     * setListener may come before or after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        partiallyButton = (Button) findViewById(R.id.finish_buttons_panel_partially);
        returnButton = (Button) findViewById(R.id.finish_buttons_panel_return);
        rejectButton = (Button) findViewById(R.id.finish_buttons_panel_reject);
        finishButton = (Button) findViewById(R.id.finish_buttons_panel_finish);
        acceptChangesButton = (Button) findViewById(R.id.finish_buttons_panel_accept_changes);

        partiallyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPartiallyClick();
                }
            }
        });

        rejectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRejectClick();
                }
            }
        });

        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinishClick();
                }
            }
        });

        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReturnClick();
                }
            }
        });

        acceptChangesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAcceptChangesClick();
                }
            }
        });
    }

    /**
     * Both task cursors are moved to their first row as a side effect, and the task cursor's first
     * row supplies the user type.
     */
    public final void updateButtons(TasksCursor tasksCursor, ProductsCursor productsCursor, TasksCursor
            originalCursor) {
        // A null or empty task cursor hides the panel with INVISIBLE, which keeps its space in the
        // layout.
        if (tasksCursor == null || !tasksCursor.moveToFirst()) {
            setVisibility(View.INVISIBLE);
            return;
        }

        setVisibility(View.VISIBLE);

        // The per-type buttons appear only when the original cursor is present, has a row and
        // equals the task cursor; a null or empty original cursor, or one that differs, falls to
        // the else branch, which shows accept changes alone.
        if ((originalCursor != null && originalCursor.moveToFirst()) && originalCursor.equals(tasksCursor)) {
            // User type 0 shows only the return button relabelled with the accept text, 1 shows
            // reject and finish, and 2 shows only the return button relabelled to go back to
            // progress. Any other type changes nothing, so the buttons keep whatever a previous
            // call set.
            switch (tasksCursor.getUserType()) {
                case 0:
                    rejectButton.setVisibility(View.GONE);
                    partiallyButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                    returnButton.setVisibility(View.VISIBLE);
                    returnButton.setText(R.string.button_accept_text);
                    acceptChangesButton.setVisibility(View.GONE);
                    break;
                // Partial delivery is offered only when the task has products.
                case 1:
                    if (productsCursor != null) {
                        productsCursor.moveToFirst();
                    }
                    rejectButton.setVisibility(View.VISIBLE);
                    // The count decides, not the moveToFirst result, e.g. three products show the
                    // partial button while zero products or a null cursor hide it.
                    partiallyButton.setVisibility(productsCursor != null && productsCursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                    returnButton.setVisibility(View.GONE);
                    acceptChangesButton.setVisibility(View.GONE);
                    break;
                case 2:
                    rejectButton.setVisibility(View.GONE);
                    partiallyButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                    returnButton.setVisibility(View.VISIBLE);
                    returnButton.setText(R.string.back_to_progress);
                    acceptChangesButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            rejectButton.setVisibility(View.GONE);
            partiallyButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            returnButton.setVisibility(View.GONE);
            acceptChangesButton.setVisibility(View.VISIBLE);
        }
    }
}
