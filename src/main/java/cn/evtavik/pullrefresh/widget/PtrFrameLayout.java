/*
 * The library pull-to-refresh layout, plus a way to swap the content view from code instead of
 * XML.
 */
package cn.evtavik.pullrefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新布局（基于 ultra-ptr），内容视图可在代码中设置
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置内容视图，替换原有的内容（xml中没有子视图时库会放一个提示用的TextView）
     *
     * @param content
     */
    public void setContentView(View content) {
        // The old content is removed first so only one content child sits beside the header;
        // mContent is the library field holding the content view.
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content);
    }
}
