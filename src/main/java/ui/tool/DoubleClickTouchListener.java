/*
 * Detects a double tap by timing successive ACTION_DOWN events. It never consumes touches, so the
 * view's own click handling still runs. A second down within the platform double-tap timeout fires
 * the callback and resets the state, so a third quick tap starts a new pair instead of firing
 * again.
 */
package ui.tool;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Calls back when the view is tapped twice within the double-tap timeout (300 ms).
 */
public class DoubleClickTouchListener implements View.OnTouchListener {
    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    private DoubleClickCallback callback;
    private long lastDownTime = -1;//上一次按下的时间，-1 表示没有

    public DoubleClickTouchListener(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = event.getEventTime();
            // Uses event times, not the wall clock: with a 300 ms timeout, downs at 1000 and 1250
            // ms fire, while 1000 and 1400 make 1400 the new first tap.
            if (lastDownTime >= 0 && now - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastDownTime = -1;
                if (callback != null) {
                    callback.onDoubleClick();
                }
            } else {
                lastDownTime = now;
            }
        }
        return false;
    }
}
