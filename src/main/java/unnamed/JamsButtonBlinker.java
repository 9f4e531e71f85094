/*
 * Runnable that runs while button.e is false and button.b is 5. It flips button.c between 0 and 1,
 * applies it as the level of drawable a[5], and reposts itself through d every 750 ms.
 */
package unnamed;

import android.graphics.drawable.LevelListDrawable;

import ru.yandex.yandexmapkit.map.jams.JamsButton;

public final class JamsButtonBlinker implements Runnable {
	final JamsButton button;

	public JamsButtonBlinker(JamsButton button) {
		this.button = button;
	}

	@Override
	public final void run() {
		if(!this.button.e && this.button.b == 5) {
			LevelListDrawable drawable = (LevelListDrawable)this.button.a[5];
			this.button.c = 1 - this.button.c;
			drawable.setLevel(this.button.c);
			this.button.d.postDelayed(this, 750L);
		}

	}
}
