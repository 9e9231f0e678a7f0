/*
 * Static pass-through to the library's pull-down check, so callers of this package do not need to
 * name the library class.
 */
package cn.evtavik.pullrefresh.widget;

import android.view.View;

public class PtrDefaultHandler {

    /**
     * 内容已滚到顶部、可以下拉时返回true
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
