/*
 * Runnable that, when run, passes the captured JamInformer state to updateState on the
 * controller's semaphoreButton.
 */
package unnamed;

import ru.yandex.yandexmapkit.MapController;

public final class SemaphoreUpdateTask implements Runnable {
	final MapController controller;
	final JamInformer state;
	
	public SemaphoreUpdateTask(MapController controller, JamInformer state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public final void run() {
		controller.semaphoreButton.updateState(state);
	}
}
