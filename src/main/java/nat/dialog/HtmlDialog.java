/*
 * Pops up an H5View inside a Dialog. show loads HTML text and picks a centred, bottom or
 * full-window layout. showUrl loads a page in a centred box sized to a share of the screen width.
 * close dismisses the dialog and recycles the view. A page call to closeLdPage closes the dialog
 * on the UI thread and then passes its jsCode to the Listener. Each show call builds a new dialog
 * and view through createDialog.
 */
package nat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import cn.evtavik.view.H5View;

import app.bridge.ApiHost;

/**
 * 网页弹窗：弹窗内容是一个 H5View，网页调用 androidLdApi.closeLdPage(jsCode) 关闭弹窗，
 * jsCode 交给 Listener 在原页面中执行
 */
public class HtmlDialog {
    private Activity activity;
    private Listener listener;
    private Dialog dialog;
    private H5View h5View;

    public HtmlDialog(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void createDialog() {
        // A fresh H5View per call; it is recycled and dropped in close.
        h5View = new H5View(activity, null);
        h5View.setDialog(true);
        // Gives the page the closeLdPage bridge defined below.
        h5View.setJsInterface(new H5Interface());

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(h5View);
        dialog.setCanceledOnTouchOutside(false);
        // 返回键关闭弹窗
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Closing by the back key also goes through close, so the H5View is recycled as
                // well.
                close();
            }
        });
        // A transparent window background leaves only the page's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示网页内容
     *
     * @param custom     html内容
     * @param dialogType 0 居中，2 铺满窗口且不加遮罩，其它 从底部弹出
     */
    public void show(String custom, int dialogType) {
        createDialog();
        h5View.loadData(custom);
        Window window = dialog.getWindow();
        // Type 2 fills the window and removes the dim layer; 0 centres it; any other value sits at
        // the bottom, both of these at full width and content height.
        if (dialogType == 2) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setGravity(dialogType == 0 ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * 页面正在关闭时不显示
     *
     * @return 是否显示了
     */
    public boolean showIfAllowed(String custom, int dialogType) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        show(custom, dialogType);
        return true;
    }

    /**
     * 居中显示一个网页
     *
     * @param url          网页地址，相对地址接在接口域名后
     * @param widthPercent 弹窗宽度占屏幕宽度的百分比，不在1..99时铺满宽度
     */
    public void showUrl(String url, int widthPercent) {
        createDialog();
        h5View.loadUrl(ApiHost.toFullUrl(url), false);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (widthPercent > 0 && widthPercent < 100) {
            // e.g. a 1080 px screen at 80 percent gives 864 px; 0, 100 or out-of-range values keep
            // full width.
            width = activity.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 关闭弹窗并回收网页
     */
    public void close() {
        // Dismiss only if still showing, so a second close does not dismiss again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (h5View != null) {
            h5View.recycle();
            // Clearing the field makes repeated close calls skip the recycle.
            h5View = null;
        }
    }

    public void dismiss() {
        close();
    }

    public void release() {
        close();
    }

    /**
     * 弹窗网页的js接口，名称为 androidLdApi
     */
    public class H5Interface {

        @JavascriptInterface
        public void closeLdPage(final String jsCode) {
            // WebView JavaScript interface methods run off the UI thread, so closing and the
            // callback are posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog closes before the Listener gets jsCode, so the code runs in the
                    // original page after the popup is gone.
                    close();
                    if (listener != null) {
                        listener.onComplete(jsCode);
                    }
                }
            });
        }
    }

    public interface Listener {
        void onComplete(String callback);
    }
}
