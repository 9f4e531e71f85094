/*
 * A Cursor over task rows that also gives, for the current row, its task id, coordinate, default
 * icon, id matching, directions routes and an on-route flag.
 */
package ru.lansatia.map2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;

import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionRouteArrayList;

public interface TaskCursor extends Cursor {

    String getTaskId();

    LatLngSerializable getLatLng();

    BitmapDrawable createDefaultMarkerIcon(Context context, Boolean selected);

    Boolean matchesTaskId(String taskId);

    DirectionRouteArrayList getRoutes();

    Boolean isOnRoute();
}
