/*
 * Extends the ad SDK's activity so the back key cannot close it, and carries helpers that walk the
 * window's view tree. onCreate fixes a header band running from the status bar height down by
 * devwidth*50/375 pixels; for example, barHeight 60 and devwidth 1080 give 60 to 204. search finds
 * view groups whose class name equals a fixed string and passes them to matchView. matchView lets
 * isTouchPointInViewV2 record a header-band view, clear its touch listener and log it. change is
 * the whole-tree walk that listen's layout listener triggers, and printChild and printView log the
 * tree.
 */
package acc.kbs.ui;

import acc.kbs.app.TycApplication;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qq.e.ads.ADActivity;

import java.util.ArrayList;
import java.util.List;

public class MyADActivity extends ADActivity {
    /**
     * Re-entrancy guard that keeps change from running nested inside itself.
     */
    private boolean isInChange;
    private boolean isONPause;

    private int mHeadStartY = 0;
    private int mHeadEndY = 0;

    /**
     * Views already handled by isTouchPointInViewV2; membership stops the same view being handled
     * twice across passes.
     */
    private List<View> mCacheViews = new ArrayList<>();

    /**
     * Views cached during the current pass. change and search reset it to 0, and once it reaches 1
     * isTouchPointInViewV2 handles no further views, so at most one view is added per pass.
     */
    private int cachedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHeadStartY = TycApplication.barHeight;

        // The header height scales with screen width against a 375-unit design width, taking 50 of
        // those units.
        mHeadEndY = mHeadStartY + TycApplication.devwidth * 50 / 375;
    }

    /**
     * Registers on the root view's tree observer so change runs after each global layout.
     */
    private void listen() {
        getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        change(0, 0);
                    }
                });
    }

    /**
     * The layout listener passes coordinates 0,0; changeSub does not use them for hit tests.
     */
    private void change(float x, float y) {
        if (isInChange) return;
        isInChange = true;
        cachedCount = 0;
        View decor = getWindow().getDecorView().getRootView();
        if (decor != null && (decor instanceof ViewGroup)) {
            changeSub((ViewGroup) decor, x, y);
        }
        isInChange = false;
    }

    /**
     * Visits every nested ViewGroup depth-first; child views that are not groups are skipped.
     */
    private void changeSub(ViewGroup viewGroup, float x, float y) {
        boolean isTarget = false;
        String clzName = "";
        clzName = viewGroup.getClass().getName();
        isTarget = clzName.equals("com.qq.e.dl.m.m.f.c");
        computeViewCenter(viewGroup);
        int count = viewGroup.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    changeSub((ViewGroup) view, x, y);
                }
            }
        }
    }

    /**
     * The comparisons are strict, so a point exactly on an edge counts as outside. Example: a view
     * at (100,200) sized 50x40 contains integer x only in 101..149 and y in 201..239.
     */
    private boolean isTouchPointInView(View view, float x, float y) {
        boolean ret = false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int right = location[0] + view.getWidth();
        int bottom = location[1] + view.getHeight();
        if ((x > location[0] && x < right)
                && (y > location[1] && y < bottom)) {
            ret = true;
        }
        return ret;
    }

    private boolean isTouchPointInViewV2(View view, float x, float y) {
        boolean ret = false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int right = location[0] + view.getWidth();
        int bottom = location[1] + view.getHeight();

        // Only views flagged as important for accessibility are candidates. One is taken when its
        // top edge lies in the header band (both ends inclusive) and it is not yet in mCacheViews.
        if (view.isImportantForAccessibility()) {
            if (cachedCount > 0) return false;
            int left = location[0];
            int top = location[1];

            // 只处理位于头部区域且尚未缓存的视图
            if (!mCacheViews.contains(view) && top >= mHeadStartY && top <= mHeadEndY) {

                cachedCount++;
                mCacheViews.add(view);
                // Removing the touch listener drops any custom touch handling on that view; its
                // click listener is untouched.
                view.setOnTouchListener(null);
                Log.e("adtrace", view + "<<<<V2>>>>>" + mCacheViews.size() + "," + location[0] + "," + location[1] + ",w=" + view.getWidth() + ",h=" + view.getHeight());
                Log.e("adtrace", view + "<<<<V2>>>>>" + view.getClass().getName());
            }
        }

        // The hit result is computed independently of the caching above.
        if ((x > location[0] && x < right)
                && (y > location[1] && y < bottom)) {
            ret = true;
        }
        return ret;
    }

    private void computeViewCenter(View view) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int x = locations[0];
        int y = locations[1];
        view.isImportantForAccessibility();
        int x2 = x;
        int y2 = y + view.getHeight() / 2;
        int headStartY = mHeadStartY;
    }


    /**
     * Runs V2 on the group itself and then on every nested group, so caching can reach any level
     * of the matched subtree.
     */
    private void matchView(ViewGroup viewGroup, float x, float y) {
        int count = viewGroup.getChildCount();
        isTouchPointInViewV2(viewGroup, x, y);

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    matchView((ViewGroup) view, x, y);
                }
            }
        }
    }

    /**
     * A group whose class name matches is handed to matchView and not descended further here;
     * other groups recurse into their child groups.
     */
    private void searchSub(ViewGroup viewGroup, float x, float y) {
        boolean isTarget = false;
        String clzName = "";
        clzName = viewGroup.getClass().getName();
        isTarget = clzName.equals("com.qq.e.dl.m.m.f.c");
        if (isTarget) {
            matchView(viewGroup, x, y);
            return;
        }

        int count = viewGroup.getChildCount();
        if (count > 0) {
            boolean match = isTouchPointInView(viewGroup, x, y);
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    searchSub((ViewGroup) view, x, y);
                }
            }
        } else if (isTarget) {
            isTouchPointInView(viewGroup, x, y);
        }
    }

    private void search(float x, float y) {
        cachedCount = 0;
        View decor = getWindow().getDecorView().getRootView();
        if (decor != null && (decor instanceof ViewGroup)) {
            searchSub((ViewGroup) decor, x, y);
        }
    }

    /**
     * Logs only view groups with no children; groups with children are just descended into, and
     * plain views are skipped.
     */
    private void printChild(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    printChild((ViewGroup) view);
                }
            }
        } else {
            Class clz = viewGroup.getClass();
            String className = viewGroup.getClass().getName();
            if (className.startsWith("android")) {
                Log.i("adtrace", "viewGroup=" + className + ":" + viewGroup.getLayoutParams());
            } else {
                // Class names outside android.* are logged at error level. Then up to 10
                // superclasses are checked, and the entry is logged again at info level once an
                // android.* ancestor is found.
                Log.e("adtrace", "viewGroup=" + className + ":" + viewGroup.getLayoutParams());
                // 向上查找最多10级父类，直到找到android系统类
                for (int i = 0; i < 10; i++) {
                    clz = clz.getSuperclass();
                    if (clz == null) break;
                    if (clz.getName().startsWith("android")) {
                        Log.i("adtrace", "viewGroup=" + className + ":" + viewGroup.getLayoutParams());
                        break;
                    }
                }
            }
        }
    }


    /**
     * Prepares a 150x100 close button placed 40 px below the status bar, with its left edge 100 px
     * short of devwidth, then logs the tree through printChild.
     */
    private void printView() {
        View decor = getWindow().getDecorView().getRootView();
        if (decor != null && (decor instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) decor;
            Button button = new Button(this);
            button.setText("关闭");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("adtrace", "关闭" + button.getParent());
                    a_4.onDestroy();
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(150, 100);
            layoutParams.topMargin = TycApplication.barHeight + 40;
            layoutParams.leftMargin = TycApplication.devwidth - 100;
            button.setLayoutParams(layoutParams);
            printChild(viewGroup);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed outright, so the key never reaches ADActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //增加禁止back键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
