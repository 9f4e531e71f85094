/*
 * A map fragment that implements TaskMapView on top of g: it hands task icons and route lines to a
 * RouteMarkerLayer and keeps a separate destination marker. The first onResume in which a()
 * returns a map configures it, attaches it to the layer so deferred icons are built, applies the
 * stored traffic setting, frames the camera and registers two handlers. The e handler selects any
 * tapped marker other than destinationMarker and centres on it; the d handler clears the selection
 * with the full route redrawn. Selection changes are reported to the SelectionListener. fitCamera
 * runs from that first setup and from setDestination's first call, and stops once fitDone is set.
 */
package ru.lansatia.map.google;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.maps.d;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.g;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.j;

import ru.lansatia.R;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.lansatia.dto.direction.DirectionRouteArrayList;
import ru.lansatia.dto.direction.DirectionRouteDto;
import ru.lansatia.map2.SelectionListener;
import ru.lansatia.map2.TaskCursor;
import ru.lansatia.map2.TaskMapView;

public final class TaskMapFragment extends g implements TaskMapView {

    /**
     * Null until onResume obtains it; every method that touches the map checks it first.
     */
    private com.google.android.gms.maps.c map;
    /**
     * Owns the task cursor, the task icons and the route line; created once in onCreate.
     */
    RouteMarkerLayer routeLayer;
    /**
     * Created by the first setDestination call and only moved after that; taps on it are not
     * treated as selections.
     */
    j destinationMarker;
    SelectionListener listener;
    /**
     * Task to select and frame in fitCamera; null or unmatched ids lead to framing every on-route
     * row instead.
     */
    private String selectedTaskId;
    /**
     * Set once framing has run; setSelectedTaskId resets it.
     */
    private Boolean fitDone = false;
    /**
     * Stored so a value given before the map exists can be applied in onResume.
     */
    private Boolean trafficShown;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps routeLayer and these fields across activity recreation, so
        // the layer is built here only once.
        setRetainInstance(true);
        routeLayer = new RouteMarkerLayer(getActivity());
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Setup runs only while map is null, so later resumes don't register the handlers again.
        if (map == null) {
            map = a();
            if (map != null) {
                map.b();

                map.d().a();
                map.d().b();
                map.d().c();

                map.c();

                //First time initialization of the map
                routeLayer.setMap(map);
                // Applies a value stored by setTrafficShown before the map existed.
                setTrafficShown(trafficShown);
                // Runs after setMap so the layer's icons exist when fitCamera looks one up.
                fitCamera();

                map.a(new e() {

                    @Override
                    public boolean a(j marker) {
                        // Returns false for the destination marker and true for any other marker,
                        // after selecting it and moving the camera.
                        boolean consumed = false;

                        if (!marker.equals(destinationMarker)) {
                            onMarkerSelected(marker);
                            moveCameraTo(new LatLngSerializable(marker.b()));
                            consumed = true;
                        }

                        return consumed;
                    }
                });

                map.a(new d() {

                    @Override
                    public void a() {
                        // Passing true redraws the line for all rows in place of the selected
                        // row's line.
                        routeLayer.clearSelection(true);
                        if (listener != null)
                            listener.onSelectionCleared();
                    }
                });
            }
        }
    }

    /**
     * The layer's selection is updated before the listener hears of the new position.
     */
    private void onMarkerSelected(j marker) {
        LatLngSerializable position = new LatLngSerializable(marker.b());
        routeLayer.selectMarker(marker);
        if (listener != null)
            listener.onPositionSelected(position);
    }

    @Override
    public final void selectPosition(LatLngSerializable position) {
        // With no icon at the position this is null, and selectMarker(null) only clears the
        // selection, but the camera still moves there.
        j marker = routeLayer.findMarker(position);
        routeLayer.selectMarker(marker);

        moveCameraTo(position);
    }

    @Override
    public final void setDestination(LatLngSerializable destinationPosition) {
        if (map != null && getActivity() != null) {
            // The first call creates the marker from the red arrow drawable and then tries to
            // frame; later calls only move it.
            if (destinationMarker == null) {
                destinationMarker = map.a(new MarkerOptions()
                        .a(destinationPosition.toLatLng())
                        .a(com.google.android.gms.maps.model.b.a(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.map_red_arrow))));
                destinationMarker.c();
                // The selected-task branch of fitCamera waits for destinationMarker, so framing is
                // retried here once it exists.
                fitCamera();
            } else {
                destinationMarker.a(destinationPosition.toLatLng());
            }
        }
    }

    @Override
    public final void centerOnDestination() {
        // Does nothing until setDestination has created the marker.
        if (destinationMarker != null) {
            if (map != null) {
                map.a(com.google.android.gms.maps.b.b(destinationMarker.b()));
            }
        }
    }

    @Override
    public final void zoomIn() {
        if (map != null) {
            map.a(com.google.android.gms.maps.b.a());
        }
    }

    @Override
    public final void zoomOut() {
        if (map != null) {
            map.a(com.google.android.gms.maps.b.b());
        }
    }

    @Override
    public final void setRotation(float newRotation) {
        // Rotation only applies to the destination marker and is dropped before it exists.
        if (destinationMarker != null) {

            destinationMarker.a(newRotation);
        }
    }

    @Override
    public final void setTrafficShown(Boolean shown) {
        // Stored even without a map so onResume can apply it.
        this.trafficShown = shown;
        if (map != null) {
            map.a(this.trafficShown);
        }
    }

    public final void moveCameraTo(LatLngSerializable position) {
        if (map != null) {
            map.a(com.google.android.gms.maps.b.a(position.toLatLng()));
        }
    }

    @Override
    public final void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    /**
     * With the selected task found, selects its icon and frames the destination, the first route's
     * northeast and southwest corners and the icon; otherwise it frames every on-route row plus
     * the destination, or the destination alone when there are no rows.
     */
    private void fitCamera() {
        if (!fitDone) {
            TaskCursor cursorForTask = routeLayer.findByTaskId(selectedTaskId);
            if (cursorForTask != null) {
                // Without a destination fitDone stays false, so the first setDestination call
                // retries this.
                if (destinationMarker != null) {
                    j marker = routeLayer.findMarker(cursorForTask.getLatLng());
                    onMarkerSelected(marker);

                    LatLngSerializable position = new LatLngSerializable(marker.b());
                    if (map != null) {
                        // The builder collects each point passed to builder.a, and builder.a() is
                        // then passed with the padding.
                        com.google.android.gms.maps.model.g builder = new com.google.android.gms.maps.model.g();

                        if (destinationMarker != null) {
                            builder.a(destinationMarker.b());
                        }

                        DirectionRouteArrayList r = cursorForTask.getRoutes();
                        if (r != null && r.routes.size() > 0) {
                            DirectionRouteDto bestRoute = r.routes.get(0);

                            double nelat = bestRoute.getNortheastLat();
                            double nelng = bestRoute.getNortheastLng();
                            double swlat = bestRoute.getSouthwestLat();
                            double swlng = bestRoute.getSouthwestLng();

                            LatLngSerializable ne = new LatLngSerializable(nelat, nelng);
                            LatLngSerializable sw = new LatLngSerializable(swlat, swlng);

                            builder.a(ne.toLatLng());
                            builder.a(sw.toLatLng());
                        }

                        builder.a(position.toLatLng());

                        // Padding is 75 times the screen density, cast to int; for example,
                        // density 2.625 gives 196.875, which becomes 196 pixels.
                        map.a(com.google.android.gms.maps.b.a(builder.a(), (int) (75 * (getActivity().getResources().getDisplayMetrics().density))));
                    }
                    fitDone = true;
                }
            } else {
                // Reached when selectedTaskId is null or matches no row.
                if (!routeLayer.isEmpty() || destinationMarker != null) {
                    if (map != null) {
                        if (!routeLayer.isEmpty()) {
                            // Create a builder that will eventually hold all the markers.
                            com.google.android.gms.maps.model.g builder = new com.google.android.gms.maps.model.g();
                            // Starts true when a destination exists, so the destination alone is
                            // enough to frame.
                            boolean included = destinationMarker != null;

                            TaskCursor cursor = routeLayer.getCursor();
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                // Only rows whose isOnRoute is true join the frame.
                                if (cursor.isOnRoute()) {
                                    builder.a(cursor.getLatLng().toLatLng());
                                    included = true;
                                }
                                cursor.moveToNext();
                            }


                            if (destinationMarker != null)
                                builder.a(destinationMarker.b());

                            // No point to frame yet: a later call frames once there is one.
                            if (!included) return;
                            map.a(com.google.android.gms.maps.b.a(builder.a(), (int) (75 * (getActivity().getResources().getDisplayMetrics().density))));
                        } else {
                            // No rows: the camera goes to the destination alone.
                            if (destinationMarker != null)
                                map.a(com.google.android.gms.maps.b.a(destinationMarker.b()));
                        }
                    }

                    // The early return above skips this, so fitDone stays false and a later call
                    // can frame once there is a point.
                    fitDone = true;
                }
            }
        }
    }

    @Override
    public final void setSelectedTaskId(String taskId) {
        // Resetting fitDone lets the next fitCamera call frame this task; this method does not
        // move the camera itself.
        fitDone = false;
        this.selectedTaskId = taskId;
    }

    @Override
    public final void showDistance(TasksDistanceCursor cursor) {
        // setCursor closes the previous cursor and rebuilds every icon and the route line from
        // this one.
        routeLayer.setCursor(cursor);
    }
}
