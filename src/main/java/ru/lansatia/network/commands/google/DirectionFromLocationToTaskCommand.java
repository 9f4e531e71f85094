package ru.lansatia.network.commands.google;

import android.content.Context;

import ru.lansatia.dto.LatLngSerializable;

/**
 * The route from the courier's position to a task, kept under from_task "".
 */
public class DirectionFromLocationToTaskCommand extends DirectionBetweenLocationsCommand {

    public DirectionFromLocationToTaskCommand(Context context, LatLngSerializable courierLocation, String taskId) {
        // A courierLocation without a task id is stored under from_task "".
        super(context, courierLocation, taskLocation(context, taskId));
    }
}
