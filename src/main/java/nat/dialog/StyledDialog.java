/*
 * A Dialog built with a given theme resource, with the title bar optionally removed.
 */
package nat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 使用指定主题的弹窗
 */
public class StyledDialog extends Dialog {

    /**
     * @param noTitle true 时去掉标题栏
     */
    public StyledDialog(Context context, int themeResId, boolean noTitle) {
        super(context, themeResId);
        // requestWindowFeature must be called before any content is set, which is why it sits in
        // the constructor.
        if (noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
}
