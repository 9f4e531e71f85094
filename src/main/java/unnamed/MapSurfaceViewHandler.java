/*
 * Dispatches messages to the MapSurfaceView on the handler's thread: code 0 calls doRepaint and
 * code 1 calls doQuit. Other codes are ignored, and exceptions are swallowed.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import ru.yandex.yandexmapkit.MapSurfaceView;

public final class MapSurfaceViewHandler extends Handler {
	private final MapSurfaceView view;
	
	public MapSurfaceViewHandler(MapSurfaceView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0: // repaint
				view.doRepaint();
				break;
				
			case 1: // quit
				view.doQuit();
				break;
			}
		} catch (Exception ex) {
		}
		return;
	}
}
