package ui.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that records how far the finger has dragged horizontally; the guide reads it on the
 * last page, where a drag to the left of more than 200 px goes home.
 */
public class ChildViewPager extends ViewPager {
    public int scrollDistance;//本次拖动的水平距离，向左为负
    public int lastScrollDistance;//上一次移动时的水平距离
    private float downX;
    private boolean intercept = true;//是否阻止父视图拦截触摸事件

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracked here, before any child handles the event, so the values are set even when a
        // child consumes the drag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Reset only on the next down, so the last drag stays readable after the finger
                // lifts.
                scrollDistance = 0;
                lastScrollDistance = 0;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(intercept);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastScrollDistance = scrollDistance;
                // Measured from the down point: down at 500 and now at 250 gives -250.
                scrollDistance = (int) (ev.getX() - downX);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
