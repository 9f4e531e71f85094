/*
 * Shows the rows of a task cursor as icons on the map, one per coordinate, and draws route lines
 * from each row's first directions route. Rows that arrive before a map is attached are kept as
 * task ids; setMap replays them through findByTaskId and addMarker. addMarker chooses an icon from
 * how many delivery and non-delivery rows share the coordinate. selectMarker and clearSelection
 * rebuild icons through createMarkerIcon and swap between the selected row's line (drawPolyline)
 * and the line for every row (drawRoutes). The markers list, selectedPosition, routePolyline and
 * the inherited cursor are shared by all these methods, and most of them move the cursor's
 * position.
 */
package ru.lansatia.map.google;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.m;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionLegDto;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.dto.direction.DirectionRouteDto;
import ru.lansatia.dto.direction.DirectionStepDto;
import ru.lansatia.map2.AbstractMarkerCursorAdapter;
import ru.lansatia.map2.MarkerIconFactory;
import ru.lansatia.map2.TaskCursor;
import ru.lansatia.util.NavigationUtils;

public final class RouteMarkerLayer extends AbstractMarkerCursorAdapter {

    /**
     * One entry per coordinate: addMarker takes out an existing entry and appends it again rather
     * than creating a second one.
     */
    private List<j> markers;
    /**
     * Task ids passed to addMarker while map was still null, replayed and emptied by setMap.
     */
    private ArrayList<String> pendingTaskIds;
    /**
     * The single line currently on the map, taken off by removePolyline before drawRoutes or
     * drawPolyline stores a new one.
     */
    private m routePolyline;
    private c map;
    /**
     * Coordinate of the selected icon, or null; addMarker uses it to draw the selected icon, and
     * clearSelection uses it to find the icon to reset.
     */
    private LatLngSerializable selectedPosition;

    public RouteMarkerLayer(Context context) {
        super(context);
        markers = new ArrayList<>();
        pendingTaskIds = new ArrayList<>();
    }

    public final void setMap(c gmap) {
        this.map = gmap;

        // The ids are copied before clearing because addMarker appends to pendingTaskIds again if
        // gmap is null, and that would change a list while it is being iterated.
        ArrayList<String> pendingClone = new ArrayList<>(pendingTaskIds);
        pendingTaskIds.clear();

        for (String taskId : pendingClone) {
            // findByTaskId returns the shared cursor moved onto the matching row, which addMarker
            // then reads.
            TaskCursor cursor = findByTaskId(taskId);
            addMarker(cursor);
        }
    }

    // ==================== Marker management ====================

    @Override
    public final void addMarker(TaskCursor taskCursor) {
        // Without a map only the task id is stored (see the else branch), and the icon is built
        // later in setMap.
        if (map != null) {
            j existingMarker = findMarker(taskCursor.getLatLng());
            j gMarker;
            // A coordinate that is already shown keeps its existing entry and icon; removing it
            // here and appending it below keeps one entry per coordinate.
            if (existingMarker != null) {
                markers.remove(existingMarker);
                gMarker = existingMarker;
            } else {
                // The row gets the selected icon only when the stored selection equals its
                // coordinate.
                Boolean selected = selectedPosition != null && selectedPosition.equals(taskCursor.getLatLng());
                MarkerOptions options = new MarkerOptions()
                        .a(taskCursor.getLatLng().toLatLng());

                BitmapDrawable bitmap = null;
                // Both counts scan every row and then restore the cursor position, so this row is
                // still current when its icon is drawn.
                int notDeliverableCount = countNotDeliverable(taskCursor.getLatLng());
                int deliverableCount = countDeliverable(taskCursor.getLatLng());

                // Example counts (non-delivery, delivery): (2,0) gives the yellow not-deliver
                // icon, (0,3) gives yellow, (1,1) gives the multi icon, and (1,0) or (0,1) falls
                // through to the row's own default icon.
                if (notDeliverableCount > 1 && deliverableCount == 0) {
                    bitmap = MarkerIconFactory.createYellowNotDeliverMarker(context, selected, (TasksCursor) taskCursor);
                } else if (notDeliverableCount == 0 && deliverableCount > 1) {
                    bitmap = MarkerIconFactory.createYellowMarker(context, selected, (TasksCursor) taskCursor);
                } else if (notDeliverableCount > 0 && deliverableCount > 0) {
                    bitmap = MarkerIconFactory.createYellowMultiMarker(context, selected, (TasksCursor) taskCursor);
                } else {
                    bitmap = taskCursor.createDefaultMarkerIcon(context, selected);
                }

                // The bitmap of the chosen icon is put into the options, and whatever map.a
                // returns is kept as this coordinate's entry.
                gMarker = map.a(options.a(com.google.android.gms.maps.model.b.a(bitmap.getBitmap())));
            }
            markers.add(gMarker);
        } else {
            pendingTaskIds.add(taskCursor.getTaskId());
        }
    }

    @Override
    public final void clearMarkers() {
        // a() is called on every entry before the list is emptied.
        for (j marker : markers) {
            marker.a();
        }
        markers.clear();
    }

    /**
     * Linear search: each entry's b() is wrapped in a LatLngSerializable and compared with equals;
     * returns the first match or null.
     */
    public final j findMarker(LatLngSerializable taskLatLngSerializable) {
        for (j existingMarker : markers) {
            LatLngSerializable pos = new LatLngSerializable(existingMarker.b());
            if (pos.equals(taskLatLngSerializable)) {
                return existingMarker;
            }
        }
        return null;
    }

    // ==================== Selection management ====================

    public final void clearSelection(boolean polylineIncluded) {
        // Passing true redraws the line for all rows, replacing the single-row line that
        // drawPolyline drew at selection time.
        if (polylineIncluded) {
            drawRoutes();
        }

        // The previously selected entry gets its unselected icon, rebuilt from the cursor's counts
        // at its coordinate.
        j selectedMarker = findMarker(selectedPosition);
        if (selectedMarker != null) {
            BitmapDrawable bitmap = createMarkerIcon(new LatLngSerializable(selectedMarker.b()), false);
            selectedMarker.a(com.google.android.gms.maps.model.b.a(bitmap.getBitmap()));
        }
        selectedPosition = null;
    }

    public final void selectMarker(j marker) {
        // Clearing first means at most one icon shows as selected; false keeps the current line,
        // because drawPolyline below replaces it anyway.
        clearSelection(false);

        if (marker != null) {
            BitmapDrawable bitmap = createMarkerIcon(new LatLngSerializable(marker.b()), true);
            marker.a(com.google.android.gms.maps.model.b.a(bitmap.getBitmap()));

            selectedPosition = new LatLngSerializable(marker.b());
            // On selection, the line for every row is replaced by the route of the selected
            // coordinate only.
            drawPolyline(selectedPosition);
        } else {
            selectedPosition = null;
        }
    }

    // ==================== Routing and polyline management ====================

    @Override
    protected final void drawRoutes() {
        // Does nothing until both a map and a cursor are set; setCursor calls this once its icons
        // are in place.
        if (map != null && cursor != null) {
            PolylineOptions polylineOptions = getFullPolyline();

            // The old line is taken off just before the new one is stored, so only one is ever
            // kept in routePolyline.
            removePolyline();
            routePolyline = map.a(polylineOptions);
        }
    }

    /**
     * Builds one PolylineOptions for every row: each row with routes adds the start of its first
     * route's first step, then the decoded points of every step in every leg, so consecutive rows
     * are joined into one line.
     */
    private PolylineOptions getFullPolyline() {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.c();
        polylineOptions.b();

        // The loop leaves the shared cursor after its last row.
        this.cursor.moveToFirst();
        while (!this.cursor.isAfterLast()) {
            DirectionRouteArrayList routes = cursor.getRoutes();
            // Rows whose routes are null or empty add no points.
            if (routes != null && routes.routes.size() > 0) {
                DirectionRouteDto bestRoute = routes.routes.get(0);
                // Reads the first leg and first step without checking that they exist.
                DirectionStepDto step = bestRoute.getLegs().get(0).getSteps().get(0);

                // The step's start point is added before the decoded points, so the line begins at
                // the route's origin.
                polylineOptions.a(new LatLng(step.getStartLocationLat(), step.getStartLocationLng()));

                for (DirectionLegDto leg : bestRoute.getLegs()) {
                    for (DirectionStepDto navigationStepDto : leg.getSteps()) {
                        String encodedString = navigationStepDto.getPolyline();
                        List<LatLngSerializable> list = NavigationUtils.decodePolyline(encodedString);

                        for (LatLngSerializable position : list) {
                            polylineOptions.a(position.toLatLng());
                        }
                    }
                }
            }
            this.cursor.moveToNext();
        }

        return polylineOptions;
    }

    private void removePolyline() {
        if (routePolyline != null) {
            routePolyline.a();
        }
    }

    /**
     * Same point building as getFullPolyline, but only for the row at selectedPosition.
     */
    private void drawPolyline(LatLngSerializable selectedPosition) {
        if (map != null && cursor != null) {

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.c();
            polylineOptions.b();

            // Draw selected marker route
            cursor = findByPosition(selectedPosition);

            List<DirectionRouteDto> routesList = new ArrayList<>();
            if (cursor.getRoutes() != null && cursor.getRoutes().routes.size() > 0) {
                routesList.addAll(cursor.getRoutes().routes);
            }

            // findByPosition scans from the first row, so when several rows share the coordinate,
            // only the first one's route is drawn.
            DirectionRouteArrayList routes = cursor.getRoutes();
            if (routes != null && routes.routes.size() > 0) {
                DirectionRouteDto bestRoute = routes.routes.get(0);
                DirectionStepDto step = bestRoute.getLegs().get(0).getSteps().get(0);

                polylineOptions.a(new LatLng(step.getStartLocationLat(), step.getStartLocationLng()));

                for (DirectionLegDto leg : bestRoute.getLegs()) {
                    for (DirectionStepDto navigationStepDto : leg.getSteps()) {
                        String encodedString = navigationStepDto.getPolyline();
                        List<LatLngSerializable> list = NavigationUtils.decodePolyline(encodedString);

                        for (LatLngSerializable position : list) {
                            polylineOptions.a(position.toLatLng());
                        }
                    }
                }
            }

            // The previous line is taken off, and the new one is stored so the next redraw can
            // take it off in turn.
            removePolyline();
            routePolyline = map.a(polylineOptions);
        }
    }
}
