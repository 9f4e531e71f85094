/*
 * Opens the logger screen from the activity that hosts the given container fragment when the logs
 * button is tapped.
 */
package ru.lansatia.tasks;

import android.view.View;

import ru.lansatia.activity.LoggerActivity;

final class LogsButtonClickListener implements View.OnClickListener {
    final TasksContainerFragment fragment;

    LogsButtonClickListener(TasksContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(View v) {
        LoggerActivity.start(fragment.getActivity());
    }
}
