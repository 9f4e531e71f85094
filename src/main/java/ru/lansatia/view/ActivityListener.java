package ru.lansatia.view;

/**
 * Clicks of the task card's finish buttons (FinishButtonsPanel), all without arguments.
 */
public interface ActivityListener {
    void onPartiallyClick();

    void onRejectClick();

    void onFinishClick();

    void onReturnClick();

    void onAcceptChangesClick();
}
