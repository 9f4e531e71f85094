/*
 * Pairs a task name with its order value so tasks can be sorted by order and renumbered; the name
 * is then used to find the task row again.
 */
package ru.lansatia.network.parser.tasks;

public final class TaskIndexEntry implements Comparable {

    final TasksParser parser;
    private int index;
    private String name;

    public TaskIndexEntry(TasksParser parser, String name, int index) {
        this.parser = parser;
        this.name = name;
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int value) {
        index = value;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final int compareTo(Object obj) {
        TaskIndexEntry other = (TaskIndexEntry) obj;
        // Sorts ascending by index, e.g. 2 before 5.
        return index - other.index;
    }
}
