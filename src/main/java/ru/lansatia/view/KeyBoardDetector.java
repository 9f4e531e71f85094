/*
 * Layout that reports keyboard show or hide to one listener by watching its own height change and
 * deciding from whether the height grew.
 */
package ru.lansatia.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyBoardDetector extends RelativeLayout {

    private KeyboardDetectorListener keyboardDetector;

    public KeyBoardDetector(Context context) {
        super(context);
    }

    public KeyBoardDetector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardDetector(KeyboardDetectorListener keyboardDetector) {
        this.keyboardDetector = keyboardDetector;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Growth means show, e.g. 500 to 800 calls onKeyboardShow. On the first layout oldh is 0,
        // so any positive height reports show. The report comes 100 ms later, and a listener must
        // be set before the first size change.
        final boolean keyboardShow = h > oldh;

        // A new Handler per size change binds to the calling thread's looper; the posted task tells
        // the listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keyboardShow) {
                    keyboardDetector.onKeyboardShow();
                } else {
                    keyboardDetector.onKeyboardHide();
                }
            }
        }, 100);
    }

}
