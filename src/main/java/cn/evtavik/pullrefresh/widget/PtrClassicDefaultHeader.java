/*
 * The ultra-ptr classic header, which can shift its content below the status bar when the page
 * runs full screen.
 */
package cn.evtavik.pullrefresh.widget;

import acc.kbs.app.TycApplication;

import android.content.Context;

/**
 * 经典下拉刷新头部，全屏页面时让出状态栏的高度
 */
public class PtrClassicDefaultHeader extends in.srain.cube.views.ptr.PtrClassicDefaultHeader {

    public PtrClassicDefaultHeader(Context context, boolean isFullScreen) {
        super(context);
        setFullScreen(isFullScreen);
    }

    /**
     * 全屏时页面顶到状态栏下面，头部内容下移一个状态栏的高度
     *
     * @param isFullScreen
     */
    public void setFullScreen(boolean isFullScreen) {
        // Top padding is TycApplication.barHeight or 0; each call replaces every side of the
        // padding, so other padding is reset to 0.
        setPadding(0, isFullScreen ? TycApplication.barHeight : 0, 0, 0);
    }
}
