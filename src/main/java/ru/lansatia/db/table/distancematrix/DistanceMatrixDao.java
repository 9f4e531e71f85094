/*
 * Writes rows of the distance matrix table, keyed by a pair of task ids and a travel mode, through
 * the inherited update acting on the schema set in the constructor. updateStatus changes only the
 * identifying columns and the status. saveDistance also stores the serialized route list and the
 * current time.
 */
package ru.lansatia.db.table.distancematrix;

import android.content.ContentResolver;
import android.content.ContentValues;

import ru.lansatia.db.table.AbstractTable;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.util.DebugLog;
import com.jalnetro.networkqueue.util.SerializationUtils;

public class DistanceMatrixDao extends AbstractTable {
    private static final String TAG = DistanceMatrixDao.class.getSimpleName();

    public DistanceMatrixDao() {
        // The inherited operations act on this schema, so it is set before any of them can run.
        this.schema = new DistanceMatrixTable();
    }

    public final void updateStatus(ContentResolver resolver, String fromTask, String toTask, String travelMode, Integer status) {
        ContentValues values = new ContentValues();
        // The remote id is the two task ids joined with no separator, so "12" and "7" give "127".
        // fromTask must be non-null because concat is called on it.
        values.put(DistanceMatrixRows.SERVER_ID.getName(), fromTask.concat(toTask));
        values.put(DistanceMatrixRows.STATUS.getName(), status);
        values.put(DistanceMatrixRows.FROM_TASK.getName(), fromTask);
        values.put(DistanceMatrixRows.TO_TASK.getName(), toTask);
        values.put(DistanceMatrixRows.TRAVEL_MODE.getName(), travelMode);
        // Rows are matched on from task, to task and travel mode together, so one task pair keeps
        // a separate row for each mode.
        String selection = DistanceMatrixRows.FROM_TASK.getName() + " = ? and " + DistanceMatrixRows.TO_TASK.getName() + " =? and  " + DistanceMatrixRows.TRAVEL_MODE.getName() + " =?";

        DebugLog.debug();
        String[] selectionArgs = new String[]{
                fromTask,
                toTask,
                travelMode};
        DebugLog.debug();
        update(resolver, values, selection, selectionArgs);
    }


    public final void saveDistance(ContentResolver resolver, String fromTask, String toTask, String travelMode, Integer status, DirectionRouteArrayList distanceDto) {
        ContentValues values = new ContentValues();
        values.put(DistanceMatrixRows.SERVER_ID.getName(), fromTask.concat(toTask));
        values.put(DistanceMatrixRows.STATUS.getName(), status);
        values.put(DistanceMatrixRows.FROM_TASK.getName(), fromTask);
        values.put(DistanceMatrixRows.TO_TASK.getName(), toTask);
        values.put(DistanceMatrixRows.TRAVEL_MODE.getName(), travelMode);
        // The route list is stored as serialized bytes in a BLOB column, and readers have to
        // deserialize it to get the list back.
        values.put(DistanceMatrixRows.DISTANCE_DTO.getName(), SerializationUtils.serialize(distanceDto));
        // The timestamp is set only here, so a status-only update keeps the time of the last saved
        // result.
        values.put(DistanceMatrixRows.TIMESTAMP.getName(), System.currentTimeMillis());
        update(resolver, values, DistanceMatrixRows.FROM_TASK.getName() + " = ? and " + DistanceMatrixRows.TO_TASK.getName() + " =? and " + DistanceMatrixRows.TRAVEL_MODE.getName() + " =?",
                new String[]{fromTask,
                        toTask,
                        travelMode});
    }

}
