/*
 * Shows a TipToast and records the time it was shown, so isShowing is true for 2000 ms on the
 * uptime clock, however long the toast itself stays up.
 */
package nat.dialog;

import android.app.Activity;
import android.os.SystemClock;

/**
 * 再按一次退出的提示，显示后 2 秒内 isShowing 为 true
 */
public class ExitWarnDialog {
    private static final long SHOW_TIME = 2000;
    private TipToast tip;
    private long showTime = -1;//显示时的时间，-1 表示未显示

    public ExitWarnDialog(Activity activity, int type) {
        tip = new TipToast(activity, type);
    }

    public void show(String text, int duration) {
        tip.showTip(text, duration);
        showTime = SystemClock.uptimeMillis();
    }

    public boolean isShowing() {
        // e.g. shown at 10000 ms, it is showing at 11999 and not at 12000; -1 after dismiss always
        // gives false.
        return showTime >= 0 && SystemClock.uptimeMillis() - showTime < SHOW_TIME;
    }

    public void dismiss() {
        tip.cancel();
        showTime = -1;
    }
}
