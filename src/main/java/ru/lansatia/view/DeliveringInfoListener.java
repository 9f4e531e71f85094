package ru.lansatia.view;

/**
 * Clicks of the task list header's refresh and optimize buttons; neither passes any data.
 */
public interface DeliveringInfoListener {
    void onRefresh();

    void onOptimize();
}
