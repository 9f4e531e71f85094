/*
 * Receives, from TaskListAdapter, the task id of a tapped row or of its accept button.
 */
package ru.lansatia.adapters;

public interface TaskActionListener {
	public void onItemClick(String id);

	public void onAcceptClick(String id);
}
