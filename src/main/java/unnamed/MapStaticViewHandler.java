/*
 * Handler that invalidates the MapStaticView when it receives message code 0. Other codes are
 * ignored, and any exception thrown by the view is swallowed.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import ru.yandex.yandexmapkit.MapStaticView;

public final class MapStaticViewHandler extends Handler {
	private final MapStaticView view;
	
	public MapStaticViewHandler(MapStaticView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0: // repaint
				view.invalidate();
				break;
			}
		} catch (Exception ex) {
		}
		return;
	}
}
