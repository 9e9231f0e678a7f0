/*
 * Keeps the H5Views listed by ActivityTracker usable across background and foreground switches.
 * release pauses each view's WebView when the app goes to the background. checkAll resumes each
 * one and reloads any that went blank. check reloads only the blank views whose context chain
 * leads to the Activity that ActivityTracker reports as current. Dialog-hosted views are matched
 * through getActivity.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;

import cn.evtavik.view.H5View;

/**
 * 后台时暂停所有 webview，回到前台或页面可见时把出现空白的 webview 重新加载
 */
public class WebViewGuard {

    /**
     * 当前页面中出现空白的 webview 重新加载
     */
    public static void check() {
        Activity current = ActivityTracker.getInstance().getCurrentActivity();
        if (current == null) {
            return;
        }
        for (H5View h5View : ActivityTracker.getInstance().getH5Views()) {
            // Views whose context chain has no Activity give null here, so they never match and
            // are skipped.
            if (getActivity(h5View.getContext()) == current && h5View.isWebViewBlank()) {
                h5View.reload();
            }
        }
    }

    /**
     * 进入后台：暂停所有 webview
     */
    public static void release() {
        for (H5View h5View : ActivityTracker.getInstance().getH5Views()) {
            WebView webView = h5View.getMyWebView();
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    /**
     * 回到前台：恢复所有 webview，空白的重新加载
     */
    public static void checkAll() {
        for (H5View h5View : ActivityTracker.getInstance().getH5Views()) {
            WebView webView = h5View.getMyWebView();
            if (webView != null) {
                webView.onResume();
            }
            // The blank check runs even when getMyWebView returned null, so such a view can still
            // be reloaded.
            if (h5View.isWebViewBlank()) {
                h5View.reload();
            }
        }
    }

    /**
     * H5View 可能放在弹窗里，其 context 是包着 Activity 的 ContextWrapper
     */
    private static Activity getActivity(Context context) {
        // Unwraps nested wrappers until an Activity is found; a base context that is not a
        // ContextWrapper ends the loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
