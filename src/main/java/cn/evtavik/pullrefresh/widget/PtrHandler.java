/*
 * Callback typed on this package's PtrFrameLayout. The two default methods receive the library's
 * callbacks, cast the frame and pass it to the abstract overloads, so implementers write only
 * those.
 */
package cn.evtavik.pullrefresh.widget;

import android.view.View;

/**
 * 下拉刷新的回调，参数为本包的 PtrFrameLayout；库回调时转给这两个方法
 */
public interface PtrHandler extends in.srain.cube.views.ptr.PtrHandler {

    /**
     * 是否可以开始下拉刷新
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * 开始刷新
     */
    void onRefreshBegin(PtrFrameLayout frame);

    @Override
    default boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
        // Precondition: the frame must be this package's PtrFrameLayout, otherwise the cast throws
        // ClassCastException.
        return checkCanDoRefresh((PtrFrameLayout) frame, content, header);
    }

    @Override
    default void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        onRefreshBegin((PtrFrameLayout) frame);
    }
}
