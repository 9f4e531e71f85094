package ru.lansatia.network.commands.google;

import android.content.Context;

/**
 * The route from one task to the next.
 */
public class DirectionBetweenTasksCommand extends DirectionBetweenLocationsCommand {

    public DirectionBetweenTasksCommand(Context context, String fromTaskId, String toTaskId) {
        // taskLocation runs inside the super arguments because nothing may come before super().
        super(context, taskLocation(context, fromTaskId), taskLocation(context, toTaskId));
    }
}
