/*
 * Hosts the task list and the map as child fragments in one container and switches between them
 * with the swap button. Both children are created once in onCreate. The retained instance keeps
 * them and showList when the view is re-created, and onCreateView puts back whichever child
 * showList names. SwapMapTaskClickListener flips showList, replaces the child and calls
 * updateSwapButton, which relabels the button to offer the other view.
 */
package ru.lansatia.tasks;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.lansatia.R;
import ru.lansatia.util.DebugLog;
import ru.lansatia.view.ButtonWithIcon;

public class TasksContainerFragment extends Fragment {
    public static final String TAG = TasksContainerFragment.class.getSimpleName();
    private ButtonWithIcon swapMapTaskButton;
    private Button logsButton;
    /**
     * True means the list is shown and the button offers the map.
     */
    Boolean showList = true;
    TasksListFragment tasksFragment;
    TaskFragment mapFragment;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();

        tasksFragment = new TasksListFragment();
        mapFragment = TaskFragment.newInstance(true, "");
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();

        View view = inflater.inflate(R.layout.tasks_fragment, container, false);

        // The fragment that showList names is put in the container on every view creation.
        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.task_fragments_container, showList ? tasksFragment : mapFragment).commit();

        swapMapTaskButton = (ButtonWithIcon) view.findViewById(R.id.swap_map_task_button);
        logsButton = (Button) view.findViewById(R.id.logs_button);
        // The logs button shows only when the logging_enabled resource flag is true.
        if (getResources().getBoolean(R.bool.logging_enabled)) {
            logsButton.setVisibility(View.VISIBLE);
        } else {
            logsButton.setVisibility(View.GONE);
        }

        updateSwapButton();

        swapMapTaskButton.setOnClickListener(new SwapMapTaskClickListener(this));
        logsButton.setOnClickListener(new LogsButtonClickListener(this));

        return view;
    }

    /**
     * Needs swapMapTaskButton, so it may be called only after onCreateView; while the list is
     * shown the button offers the map, and vice versa.
     */
    final void updateSwapButton() {
        if (!showList) {
            swapMapTaskButton.setText(getString(R.string.swap_button_tasks_text));
            swapMapTaskButton.setIcon(R.drawable.swap_button_list_image);
        } else {
            swapMapTaskButton.setText(getString(R.string.swap_button_map_text));
            swapMapTaskButton.setIcon(R.drawable.swap_button_map_image);
        }
    }
}
