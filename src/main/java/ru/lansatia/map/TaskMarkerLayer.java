/*
 * Keeps one map marker per task location on a Yandex overlay; its cursor-adapter base class feeds
 * it task by task through addMarker. Tasks that arrive before attach supplies the overlay are
 * remembered by task id and drawn when attach runs. The layer tracks the selected marker and swaps
 * its icon between the selected and normal versions, then asks the controller to repaint.
 * buildBounds gives MapFragment the box around on-route tasks.
 */
package ru.lansatia.map;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

import ru.lansatia.map2.AbstractMarkerCursorAdapter;
import ru.lansatia.map2.MarkerIconFactory;
import ru.lansatia.map2.TaskCursor;
import ru.lansatia.db.table.tasks.TasksCursor;
import ru.lansatia.dto.LatLngSerializable;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class TaskMarkerLayer extends AbstractMarkerCursorAdapter {

	private Overlay overlay;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private OverlayItem selectedItem;

	/**
	 * Task ids received while overlay was null; attach replays them in arrival order.
	 */
	private ArrayList<String> pendingKeys = new ArrayList<String>();
	
	private MapController controller;

	public TaskMarkerLayer(Context context) {
		super(context);
	}

	public final void attach(Overlay overlay, MapController controller) {
		this.overlay = overlay;
		this.controller = controller;
		// Cleared before the replay; with the overlay now set, addMarker draws these tasks instead
		// of queueing them again.
		ArrayList<String> copy = new ArrayList<String>(pendingKeys);
		pendingKeys.clear();
		for (String s:copy) {
			addMarker(findByTaskId(s));
		}
	}
	
    @Override
    protected final void drawRoutes() {
	}
    
	@Override
	public final void clearMarkers() {
		for(OverlayItem item: items) {
			overlay.removeOverlayItem(item);
		}
		items.clear();
	}

	@Override
	public final void addMarker(TaskCursor task) {
		if (overlay!=null) {
			// An existing marker at the same coordinates is replaced, so several tasks at one
			// point end up as one marker.
			OverlayItem old = findItem(task.getLatLng());
			if (old!=null) {
				this.items.remove(old);
				overlay.removeOverlayItem(old);
			}
			GeoPoint latLngPoint = task.getLatLng().toGeoPointYandex();
			Boolean selected = false;
			if (selectedItem!=null) {
				LatLngSerializable selectedPosition = new LatLngSerializable(selectedItem.getGeoPoint());
				selected = selectedPosition.equals(task.getLatLng());
			}
			OverlayItem item;
			BitmapDrawable icon;		
			int notDeliverableTasks = countNotDeliverable(task.getLatLng());
			int deliverableTasks = countDeliverable(task.getLatLng());
			
			// Icon choice by counts at this point: 3 not-deliverable and 0 deliverable give the
			// yellow not-deliver marker, 0 and 2 give the yellow marker, and any mix gives the
			// multi marker. A lone task, such as 1 and 0, falls to the default icon.
			if (notDeliverableTasks > 1 && deliverableTasks == 0) {
				icon = MarkerIconFactory.createYellowNotDeliverMarker(context, selected, (TasksCursor)task);
			} else if (notDeliverableTasks == 0 && deliverableTasks > 1) {
				icon = MarkerIconFactory.createYellowMarker(context, selected, (TasksCursor)task);
			} else if (notDeliverableTasks > 0 && deliverableTasks > 0) {
				icon = MarkerIconFactory.createYellowMultiMarker(context, selected, (TasksCursor)task);
			} else {
                icon = task.createDefaultMarkerIcon(context, selected);
			}
			item = new OverlayItem(latLngPoint, icon);
			overlay.addOverlayItem(item);
			items.add(item);
			// The rebuilt marker takes over the selection from the one it replaces.
			if (selected) selectedItem = item;
		} else {
			pendingKeys.add(task.getTaskId());
		}
	}

	/**
	 * Linear search comparing coordinates through LatLngSerializable.equals; returns null when no
	 * marker sits there.
	 */
	public final OverlayItem findItem(LatLngSerializable latLng) {
		for (OverlayItem i : items) {
			LatLngSerializable compare = new LatLngSerializable(i.getGeoPoint());
			if (compare.equals(latLng)) {
				return i;
			}
		}
		return null;
	}
	
	public final void clearSelection() {
		if (selectedItem!=null) {
			// Redraws the old selection with its unselected icon before the reference is dropped;
			// this uses controller, so attach must have run.
			BitmapDrawable markerIcon = createMarkerIcon(new LatLngSerializable(selectedItem.getGeoPoint()), false);
			selectedItem.setDrawable(markerIcon);
			controller.notifyRepaint();
		}
		selectedItem = null;	
	}

	public final void selectItem(OverlayItem item) {
		clearSelection();
		if (item!=null) {
			BitmapDrawable icon = createMarkerIcon(new LatLngSerializable(item.getGeoPoint()), true);
			item.setDrawable(icon);
			this.selectedItem = item;
			controller.notifyRepaint();
		}
	}

	/**
	 * Walks the whole cursor from its first row and leaves it past the last row. Only on-route
	 * rows extend the box; with none, the box stays all zeros with a count of 0.
	 */
	public final BoundsAccumulator buildBounds() {
		BoundsAccumulator ba = new BoundsAccumulator();
		if (cursor!=null) {
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
				if (cursor.isOnRoute()) {
					ba.extend(cursor.getLatLng());
				}
			}
		}
		return ba;
	}

}
