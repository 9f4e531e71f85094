/*
 * What a task map screen offers its controller: zoom, centring on the destination, destination
 * position and rotation, traffic, selection, a listener and the cursor of tasks to show.
 */
package ru.lansatia.map2;

import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.dto.LatLngSerializable;

public interface TaskMapView {
    void setTrafficShown(Boolean shown);

    void selectPosition(LatLngSerializable position);

    void zoomOut();

    void setDestination(LatLngSerializable destinationPosition);

    void centerOnDestination();

    void zoomIn();

    void setRotation(float newRotation);

    void setSelectedTaskId(String taskId);

    void setListener(SelectionListener selectionListener);

    void showDistance(TasksDistanceCursor cursor);
}
