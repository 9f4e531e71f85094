/*
 * One click listener shared by the controller's zoom in, zoom out, find me and semaphore buttons.
 * The clicked view is matched against each one, and the semaphore button toggles jam visibility.
 */
package unnamed;

import android.view.View;

import ru.yandex.yandexmapkit.MapController;

public final class ZoomButtonListener implements android.view.View.OnClickListener {
	final MapController controller;

	public ZoomButtonListener(MapController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		if (v.equals(controller.zoomInButton)) {
			controller.zoomIn();
		} else if (v.equals(controller.zoomOutButton)) {
			controller.zoomOut();
		} else if (v.equals(controller.findMeButton)) {
			controller.mOverlayManager.getMyLocation().findMe();
		} else if(v.equals(controller.semaphoreButton)) {
			controller.setJamsVisible(!controller.jams.isVisible());
		}
	}
}
