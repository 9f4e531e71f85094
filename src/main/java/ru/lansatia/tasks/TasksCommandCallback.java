/*
 * Result holder for the network command's result, tied to the task list fragment; it adds nothing
 * beyond storing that fragment.
 */
package ru.lansatia.tasks;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.tasks.ResultHolder;

final class TasksCommandCallback extends ResultHolder<NetworkCommandResult> {
    final TasksListFragment fragment;

    TasksCommandCallback(TasksListFragment fragment) {
        this.fragment = fragment;
    }
}
