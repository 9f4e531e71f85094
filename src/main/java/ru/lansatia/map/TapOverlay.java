/*
 * Map overlay that turns a single tap into a marker selection on the TaskMarkerLayer. A tap inside
 * a drawn item's bounds selects that item and reports its position to the listener. A tap on empty
 * map clears the selection and reports that instead.
 */
package ru.lansatia.map;

import java.util.ArrayList;

import ru.lansatia.map2.SelectionListener;
import ru.lansatia.dto.LatLngSerializable;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

public final class TapOverlay extends Overlay {

	private TaskMarkerLayer layer;
	private SelectionListener listener;
	
	public TapOverlay(MapController controller, TaskMarkerLayer layer) {
		super(controller);
		this.layer = layer;
	}

	/**
	 * i must be non-null whenever a listener is set, because its position is read for the
	 * callback.
	 */
	public final void selectItem(OverlayItem i) {
		layer.selectItem(i);
		if (listener!=null) {
			listener.onPositionSelected(new LatLngSerializable(i.getGeoPoint()));
		}
	}

	@Override
	public final int compareTo(Object another) {
		return 0;
	}
	
	@Override
	public final boolean onSingleTapUp(float x, float y) {
		ArrayList<OverlayItem> list = new ArrayList<OverlayItem>(this.getPrepareDrawList());
		for (OverlayItem item : list) {
			// The first item whose screen rectangle contains the tap is selected, and the tap is
			// consumed by returning true.
			if (item.getRectBounds().contains((int)x, (int)y)) {
				this.selectItem(item);
				return true;
			}
		}
		layer.clearSelection();
		if (listener!=null) {
			listener.onSelectionCleared();
		}
		return super.onSingleTapUp(x, y);
	}

	public final void setListener(SelectionListener listener) {
		this.listener = listener;		
	}
}
