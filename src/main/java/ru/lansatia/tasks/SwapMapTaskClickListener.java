package ru.lansatia.tasks;

import android.app.FragmentManager;
import android.view.View;

import ru.lansatia.R;

/**
 * Toggles showList and puts the matching child fragment into the shared container.
 */
final class SwapMapTaskClickListener implements View.OnClickListener {
    final TasksContainerFragment fragment;

    SwapMapTaskClickListener(TasksContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager fm = fragment.getActivity().getFragmentManager();
        fragment.showList = !fragment.showList;

        // When showList is true, the list fragment is placed in the container, matching the button
        // label logic in updateSwapButton.
        if (fragment.showList) {
            fm.beginTransaction()
                    .replace(R.id.task_fragments_container, fragment.tasksFragment).commit();
        } else {
            fm.beginTransaction()
                    .replace(R.id.task_fragments_container, fragment.mapFragment).commit();
        }

        fragment.updateSwapButton();
    }
}
