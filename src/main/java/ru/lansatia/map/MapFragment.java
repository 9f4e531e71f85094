/*
 * Shows tasks and a destination point on a Yandex map. onCreateView builds the MapView and its
 * controller, then adds a TapOverlay that turns taps into marker selection and a second overlay
 * that holds the single destination marker. A TaskMarkerLayer draws the task markers into the tap
 * overlay. setDestination places the destination marker and, once per selected task id, zooms and
 * centers the map to fit it. Methods that touch mapController or the overlays need onCreateView to
 * have run.
 */
package ru.lansatia.map;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.lansatia.R;
import ru.lansatia.map2.SelectionListener;
import ru.lansatia.map2.TaskCursor;
import ru.lansatia.map2.TaskMapView;
import ru.lansatia.db.table.tasksDistanceView.TasksDistanceCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapFragment extends Fragment implements TaskMapView, OnMapListener {

	public static final String TAG = MapFragment.class.getSimpleName();
	
	private MapController mapController;
	private SelectionListener listener;
	private OverlayItem myLocationItem;
	private TaskMarkerLayer taskLayer;
	private Overlay pointOverlay;
	private Drawable locationIcon;
	private GeoPoint position;
	private TapOverlay tapOverlay;
	private String apiKey;
	private String taskId;
	private Boolean jamsVisible = false;
    private final double spanDegrees = 0.003623188;
    private final int defaultZoom = 7;
    private Boolean zoomed = false;
    
    
    // Creates the fragment with the Yandex Maps API key taken from resources.
    public static MapFragment create(Context context) {
		MapFragment mapFragment = new MapFragment();
		mapFragment.apiKey = context.getString(R.string.yandexmaps_api_key);
    	return mapFragment;
    }

	public MapFragment() {
		// Note: All fragments must have a public empty constructor, to allow the Android framework
		// to dynamically reconstruct the fragment if needed.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Icon for the destination marker placed by setDestination.
		locationIcon = this.getActivity().getResources().getDrawable(R.drawable.ymk_user_location_lbs);

    	// A fragment the framework recreated through the empty constructor has no key yet.
    	if (apiKey == null) apiKey = getString(R.string.yandexmaps_api_key);
    	MapView mapView = new MapView(getActivity(), apiKey);
    	mapController = mapView.getMapController();
    	// The kit's own location display is turned off; the destination is drawn as an item on
    	// pointOverlay instead.
    	mapController.getOverlayManager().getMyLocation().setEnabled(false);
    	mapController.addMapListener(this);

    	taskLayer = new TaskMarkerLayer(getActivity());
    	
    	tapOverlay = new TapOverlay(mapController, taskLayer);
    	// The listener is handed over here, so setListener must be called before onCreateView for
    	// taps to reach it; a later call only updates this fragment's field.
    	tapOverlay.setListener(listener);
    	mapController.getOverlayManager().addOverlay(tapOverlay);
    	// Attaching after the overlay exists lets the layer draw the markers it queued while it
    	// had no overlay.
    	taskLayer.attach(tapOverlay, mapController);
    	
    	
    	pointOverlay = new Overlay(mapController);
    	mapController.getOverlayManager().addOverlay(pointOverlay);
    	
    	// Applies a traffic flag set earlier, because setTrafficShown only stores the flag while
    	// mapController is null.
    	setTrafficShown(jamsVisible);
        return mapView;
	}

    @Override
    public final void centerOnDestination() {
    	if (position!=null) {
    		mapController.setPositionAnimationTo(new GeoPoint(position.getLat(), position.getLon()));
    	}
	}
    
    @Override
    public final void zoomIn() {
    	mapController.zoomIn();
	}
    
    @Override
    public final void zoomOut() {
    	mapController.zoomOut();
	}
    
    @Override
    public final void setDestination(LatLngSerializable destination) {
    	position = new GeoPoint(destination.latitude.doubleValue(), destination.longitude.doubleValue());
    	if (myLocationItem==null) {
    		myLocationItem = new OverlayItem(position, locationIcon);
    	} else {
    		myLocationItem.setGeoPoint(position);
    	}
    	pointOverlay.addOverlayItem(myLocationItem);
    	// Fitting runs once after each setSelectedTaskId; later calls only move the marker.
    	if (!zoomed) {
    		TaskCursor current = taskLayer.findByTaskId(taskId);
    		
    		if (current!=null) {
    			// The marker is looked up by the task's coordinates, so tasks at the same point
    			// share one marker.
    			OverlayItem item = taskLayer.findItem(current.getLatLng());
    			tapOverlay.selectItem(item);
    			LatLngSerializable taskPosition = new LatLngSerializable(item.getGeoPoint());
    			BoundsAccumulator ba = new BoundsAccumulator();
    			ba.extend(taskPosition);
    			if (position!=null) {
    				ba.extend(new LatLngSerializable(position));
    			}
    	        // The span is 1.5 times the box, leaving a margin: latitudes 55.70 and 55.76 give
    	        // a latitude span of 0.06 × 1.5 = 0.09, and the next line centers on 55.73.
    	        mapController.setZoomToSpan(Math.abs(ba.maxLat - ba.minLat)*1.5, Math.abs(ba.maxLng - ba.minLng)*1.5);
    	        GeoPoint center = new GeoPoint( ba.minLat + (ba.maxLat - ba.minLat) / 2, ba.minLng + (ba.maxLng - ba.minLng) / 2);
    	        mapController.setPositionAnimationTo(center);
    	        zoomed = true;
    		} else {
		    	// If no selected task was found, the map fits all on-route tasks plus the
		    	// destination. If the layer is empty, nothing moves and zoomed stays false, so the
		    	// next call tries again.
		    	if (!taskLayer.isEmpty()) { //center on tasks
		    		BoundsAccumulator ba = taskLayer.buildBounds();
		    		if (position!=null) {
		    			ba.extend(new LatLngSerializable(position));
		    		}
		            mapController.setZoomToSpan(Math.abs(ba.maxLat - ba.minLat)*1.5, Math.abs(ba.maxLng - ba.minLng)*1.5);
		            GeoPoint center = new GeoPoint( ba.minLat + (ba.maxLat - ba.minLat) / 2, ba.minLng + (ba.maxLng - ba.minLng) / 2);
		            mapController.setPositionAnimationTo(center);
		        	zoomed = true;
		    	}
    		}
    	}
	}
    
    @Override
    public void onMapActionEvent(MapEvent event) {

	}
    

    @Override
    public final void setTrafficShown(Boolean flag) {
    	jamsVisible = flag;
    	if (mapController!=null) {
    		mapController.setJamsVisible(jamsVisible);
    	}
	}

	@Override
	public final void setRotation(float angle) {
		//Ignore
	}
	
    @Override
    public final void setListener(SelectionListener listener) {
		this.listener = listener;
	}
    
    @Override
    public final void setSelectedTaskId(String id) {
    	// Clearing the flag makes the next setDestination fit the map to this task.
    	zoomed = false; //Reset zoom
    	taskId = id;
	}

	@Override
	public final void showDistance(TasksDistanceCursor cursor) {
		taskLayer.setCursor(cursor);
	}

	@Override
	public final void selectPosition(LatLngSerializable position) {
		// Only swaps the marker icons; unlike TapOverlay.selectItem, this path does not call the
		// selection listener.
		mapController.setPositionAnimationTo(position.toGeoPointYandex());
		OverlayItem item = taskLayer.findItem(position);
		taskLayer.selectItem(item);
	}
}
