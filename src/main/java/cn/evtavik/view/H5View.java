/*
 * Wraps a WebView inside a pull-to-refresh frame so a screen can show a remote page or an HTML
 * string, pass page events to one listener and refresh by pulling down. The WebView is built
 * lazily on the first loadUrl or loadData, using the application context. It is placed as the
 * frame's content under a classic header whose handler calls reload. Flags such as isDestroyed,
 * isPageFinished, isPageDataFinished and currentPageUrl are shared between the WebView callbacks
 * and the public methods, and after recycle or detachment most entry points return early. Call
 * setJsInterface and setDialog before the first load, because the bridge and the background are
 * only applied when the WebView is built.
 */
package cn.evtavik.view;

import acc.kbs.app.TycApplication;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.evtavik.pullrefresh.widget.PtrClassicDefaultHeader;
import cn.evtavik.pullrefresh.widget.PtrDefaultHandler;
import cn.evtavik.pullrefresh.widget.PtrFrameLayout;
import cn.evtavik.pullrefresh.widget.PtrHandler;

import money.sokuba.com.R;

import app.bridge.ActivityTracker;
import app.bridge.ApiHost;
import app.bridge.DataUtils;
import app.bridge.PhotoUtils;

public class H5View extends PtrFrameLayout {
    private PtrClassicDefaultHeader mPtrClassicHeader;
    /**
     * Passed to the header when it is created and kept in step by setFullScreen; defaults to true.
     */
    private boolean isFullScreen = true;//是否是全屏状态

    /**
     * Bridge object exposed to page scripts under jsInterfaceName; while non-null it also limits
     * in-place navigation to the API host.
     */
    private Object jsInterface;
    private String jsInterfaceName = "androidLdApi";

    private H5ViewListener h5ViewListener;
    /**
     * Set by recycle or detachment and never cleared, so callbacks that arrive late are ignored
     * and the instance cannot load again.
     */
    private boolean isDestroyed;
    private boolean isPageFinished;//页面数据是否请求完毕，上一次的请求
    /**
     * Public; within this class it is only cleared, at each new load. While true, reload and
     * netStateChanged talk to the page through script instead of loading the URL again.
     */
    public boolean isPageDataFinished;//记录页面是否已经加载数据
    private boolean isDialog;//true，loadData时，网页内容是弹窗或全屏时；false，正常情况
    /**
     * Kept so reload and render-process recovery can load the same address again; loadData does
     * not change it.
     */
    private String currentPageUrl;//记录最后一次加载的url

    /**
     * Gates both the frame's enabled state and checkCanDoRefresh, so pulling does nothing until a
     * load or setPullDownEnabled turns it on.
     */
    private boolean pullDownEnabled = false;//控制下拉，默认是false

    /**
     * Registers each instance with ActivityTracker on construction; the WebView itself is built
     * later.
     */
    public H5View(Context context, AttributeSet attrs) {
        super(context, attrs);
        ActivityTracker.getInstance().registerH5View(this);
    }

    /**
     * Builds the WebView only once: the null check lets repeated loads reuse it, and lets
     * onRenderProcessGone force a rebuild by nulling the field. It wires the clients, applies the
     * settings, registers the bridge if one is set, then hands the view to initPulldownView.
     */
    @SuppressLint("JavascriptInterface")
    private synchronized void initWebView() {
        if (mWebView != null)
            return;

        mWebView = new WebView(TycApplication.getAppContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setBackgroundColor(isDialog ? getResources().getColor(R.color.transparent)
                : getResources().getColor(R.color.transparent));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (h5ViewListener != null) {
                    h5ViewListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A callback that arrives after recycle or detachment is dropped, so no listener
                // or refresh state is touched.
                if (isDestroyed)
                    return;
                // Runs before the listener, so a finished page's URL or title can set the
                // not-blank latch.
                refreshWebViewStateFunc();
                if (url != null) {
                    isPageFinished = true;
                    if (h5ViewListener != null) {
                        h5ViewListener.onPageFinished(view, url);
                    }
                }

                setLdPullDownRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isDestroyed)
                    return;
                // Replaces the browser's error page with an empty one and stops the refresh header
                // before notifying the listener.
                view.loadUrl("about:blank");
                setLdPullDownRefreshing(false);

                if (h5ViewListener != null) {
                    h5ViewListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时一律取消加载
                handler.cancel();
            }

            @Override
            @SuppressLint("NewApi")
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                // Navigates away from the flagged page; passing true also sends a threat report.
                callback.backToSafety(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isDestroyed)
                    return true;

                // 带 js 接口的页面只在本页打开后台的网页，其他网站交给系统浏览器
                if (PhotoUtils.isHttpUrl(url) && (jsInterface == null || url.startsWith(ApiHost.getBaseUrl()))) {
                    return false;
                } else {
                    // 调起系统app浏览器
                    if (DataUtils.isBlank(url) || url.startsWith("openapp.jdmobile://")) {
                        // Blank URLs and this app-launch scheme are consumed without opening
                        // anything.
                        return true;
                    }
                    try {
                        Intent intent = new Intent();
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(url));
                        TycApplication.getAppContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // 渲染进程已退出，这个WebView不能再用：移除并销毁它，再用新的WebView加载当前页面
                if (view == mWebView) {
                    removeView(view);
                    view.destroy();
                    // Nulling the field lets initWebView, reached through loadUrl, build a fresh
                    // WebView; if currentPageUrl is empty, the new view is built but nothing is
                    // loaded.
                    mWebView = null;
                    if (!isDestroyed) {
                        loadUrl(currentPageUrl, pullDownEnabled);
                    }
                }
                return true;
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The app does not save downloads itself; the URL is handed to an external app and
                // any failure is ignored.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TycApplication.getAppContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (isDestroyed)
                    return;
                if (h5ViewListener != null) {
                    h5ViewListener.onProgressChanged(view, newProgress);
                }
            }

            /**拦截确认框**/
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
                // Confirms every beforeunload prompt, so the user is never asked before leaving a
                // page.
                result.confirm();
                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                if (h5ViewListener != null) {
                    h5ViewListener.onShowFileChooser(webView, filePathCallback, params);
                }
                // Without a listener, returning false tells the WebView no chooser will be shown;
                // with one, the listener owns the callback and must deliver a result, even null.
                return h5ViewListener != null;
            }
        });

        final WebSettings webSettings = mWebView.getSettings();
        // The WebView stores neither form data nor passwords.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        //js相关设置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);

        // Wide viewport plus overview mode fit the page width to the screen; zoom works by pinch
        // only, because the on-screen controls are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        //cache settings LOAD_DEFAULT
        //如果缓存模式设置为LOAD_DEFAULT，当historyItem还在里面时，就使用缓存，否则就从网上获取。
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The bridge is registered only here, so calling setJsInterface after the first load does
        // not expose it to page scripts.
        if (jsInterface != null)
            mWebView.addJavascriptInterface(jsInterface, jsInterfaceName);

        // Reapplies the pull-down setting to the new WebView, which also covers a rebuild after a
        // render crash.
        setEnabled(pullDownEnabled);
        initPulldownView();
    }

    private WebView mWebView;

    private void initPulldownView() {
        //配置背景颜色
        if (!isDialog) {
            // Dialog content leaves the frame background unset; only full-page content gets the
            // loading colour behind the transparent WebView.
            setBackgroundColor(getResources().getColor(R.color.loading_page_bg));
        }
        setContentView(mWebView);

        // header
        mPtrClassicHeader = new PtrClassicDefaultHeader(getContext(), isFullScreen);
        setHeaderView(mPtrClassicHeader);
        addPtrUIHandler(mPtrClassicHeader);
        // handler
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (!pullDownEnabled) {
                    return false;
                }

                // A pull starts only when it is enabled and PtrDefaultHandler judges that the
                // WebView can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mWebView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The header stays open until setLdPullDownRefreshing(false) is called, which
                // onPageFinished and onReceivedError do.
                reload();
            }
        });

        // 阻尼系数, 越大, 感觉下拉时越吃力
        setResistance(1.9f);
        // 触发刷新时移动的位置比例，移动达到头部高度时可以触发刷新操作
        setRatioOfHeaderHeightToRefresh(1f);
        // 回弹到刷新高度所用时间
        setDurationToClose(200);
        // 头部回弹时间
        setDurationToCloseHeader(500);
        // 是否下拉即刷新
        setPullToRefresh(false);
        // 刷新是否保持头部
        setKeepHeaderWhenRefresh(true);
    }

    /**
     * 加载资源
     *
     * @param currentPageUrl
     */
    public void loadUrl(String currentPageUrl, boolean pullDownRefreshEnabled) {
        // Stores the pull setting and closes any header animation before building the WebView. An
        // empty URL still builds the view and updates the pull state, but loads nothing and keeps
        // the old currentPageUrl.
        if (isDestroyed)
            return;
        this.pullDownEnabled = pullDownRefreshEnabled;
        //处理可能出现的下拉刷新动画
        setLdPullDownRefreshing(false);
        setEnabled(pullDownRefreshEnabled);

        initWebView();

        if (mWebView != null && !TextUtils.isEmpty(currentPageUrl)) {
            this.currentPageUrl = currentPageUrl;
            // Both flags are reset so script calls wait for the new page.
            isPageFinished = false;
            isPageDataFinished = false;

            mWebView.loadUrl(currentPageUrl);
            // Samples the not-blank state at once; onPageFinished samples it again.
            refreshWebViewStateFunc();
        }
    }

    /**
     * Marks the view as dialog content before the WebView exists, so a first call gets the dialog
     * background. The HTML resolves relative links and origin against the API base URL, and
     * currentPageUrl is left unchanged.
     */
    public void loadData(String content) {
        if (isDestroyed)
            return;
        isDialog = true;
        initWebView();

        if (mWebView != null && !TextUtils.isEmpty(content)) {
            isPageFinished = false;
            isPageDataFinished = false;
            mWebView.loadDataWithBaseURL(ApiHost.getBaseUrl(), content, "text/html", "utf-8", null);

            refreshWebViewStateFunc();
        }
    }

    /**
     * Latch that becomes true the first time the WebView shows a URL, a title or content, then
     * stays true for the rest of this instance.
     */
    private boolean isNotBlankOld;

    private void refreshWebViewStateFunc() {
        if ((!isDestroyed) && mWebView != null && (!isNotBlankOld)) {
            isNotBlankOld = isNotBlankNow();
        }
    }

    /**
     * webview 是否出现空白页面
     *
     * @return
     */
    public boolean isWebViewBlank() {
        // Example: a page loaded, so the latch is true; if the WebView later reports no URL, an
        // empty title and a height of 0, this returns true. A view that never showed anything
        // returns false.
        return !isDestroyed && isNotBlankOld && (!isNotBlankNow());
    }

    private boolean isNotBlankNow() {
        // Any one of a URL, a title or a positive content height counts as not blank.
        return mWebView != null
                && (!TextUtils.isEmpty(mWebView.getUrl()) || !TextUtils.isEmpty(mWebView.getTitle()) || mWebView.getContentHeight() > 0);
    }

    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * 通用的调用网页中js方法
     * 使用范围:h5页面内容加载完成后
     *
     * @param jsFunc
     */
    public void loadJavascript(String jsFunc) {
        if (isDestroyed)
            return;
        // Script runs only once the page data flag is set; earlier calls are dropped, not queued.
        if (isPageDataFinished && mWebView != null && !TextUtils.isEmpty(jsFunc)) {
            mWebView.loadUrl("javascript:" + jsFunc);
        }
    }

    /**
     * 网络状态变化时通知页面，页面数据未加载时在有网络后重新加载
     */
    public void netStateChanged() {
        if (isDestroyed)
            return;
        if (isPageDataFinished) {
            try {
                // The state number is joined into the call, so a netState of 1 becomes
                // syncNetworkState(1).
                loadJavascript("syncNetworkState(" + TycApplication.netState + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TycApplication.netState > 0) {
            // Before the data is ready, a positive state triggers reload, which loads
            // currentPageUrl again.
            reload();
        }
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        // The header exists only after the first load; before that, the value is just stored for
        // when it is created.
        if (mPtrClassicHeader != null) {
            mPtrClassicHeader.setFullScreen(isFullScreen);
        }
    }

    public String getPageUrl() {
        if (mWebView != null) {
            return mWebView.getUrl();
        }
        return null;
    }

    public void setH5ViewListener(H5ViewListener h5ViewListener) {
        this.h5ViewListener = h5ViewListener;
    }

    public void setJsInterface(Object jsInterface) {
        this.jsInterface = jsInterface;
    }

    public void setDialog(boolean dialog) {
        isDialog = dialog;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching destroys the WebView for good, so the view cannot load again even if it is
        // reattached.
        destroyReally();
    }

    /**
     * 清除缓存
     */
    private void clearCacheFunc() {
        // Requires a non-null mWebView; clearCache(true) also removes files on disk.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
    }

    /**
     * activity退出时回收
     */
    public void recycle() {
        // Unlike destroyReally, this keeps the WebView attached and alive; it only blocks further
        // use, unregisters the bridge and drops the refresh handler.
        if (isDestroyed)
            return;
        isDestroyed = true;
        if (mWebView != null) {
            try {
                if (jsInterface != null && jsInterfaceName != null) {
                    mWebView.removeJavascriptInterface(jsInterfaceName);
                }

                setPtrHandler(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 彻底销毁webview
     */
    private void destroyReally() {
        isDestroyed = true;
        if (mWebView != null) {
            try {
                if (jsInterface != null && jsInterfaceName != null) {
                    mWebView.removeJavascriptInterface(jsInterfaceName);
                }

                setPtrHandler(null);
                removeView(mWebView);

                mWebView.setOnTouchListener(null);
                mWebView.setOnKeyListener(null);
                mWebView.setOnFocusChangeListener(null);
                // The clients are removed before about:blank is loaded, so that load sends no
                // callbacks into this view.
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.setDownloadListener(null);
                mWebView.loadUrl("about:blank");
                mWebView.onPause();
                mWebView.removeAllViews();
                mWebView.destroyDrawingCache();
                mWebView.destroy();
                // Once the field is cleared, getPageUrl and getMyWebView return null and canGoBack
                // returns false.
                mWebView = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新页面：数据已加载时通知页面刷新，否则重新加载url
     */
    public void reload() {
        if (isDestroyed)
            return;
        if (mWebView != null) {
            // If the page data is ready, the page refreshes itself through
            // syncPageContent('onRefresh'); otherwise the last URL is loaded again, and with no
            // URL nothing happens.
            if (isPageDataFinished) {
                loadJavascript("syncPageContent('onRefresh')");
            } else if (!TextUtils.isEmpty(currentPageUrl)) {
                mWebView.loadUrl(currentPageUrl);
            }
        }
    }

    public Object getJsInterface() {
        return jsInterface;
    }

    public WebView getMyWebView() {
        return mWebView;
    }

    public boolean isPageFinished() {
        return isPageFinished;
    }

    public void goBack() {
        if (isDestroyed)
            return;
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    /**
     * Receives page events passed on from the WebView clients; the file chooser callback belongs
     * to the implementer once it is handed over.
     */
    public interface H5ViewListener {
        void shouldOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onProgressChanged(WebView view, int newProgress);

        void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    public void setPullDownEnabled(boolean pullDownEnabled) {
        if (isDestroyed)
            return;
        // Setting the current value again does nothing, so a running refresh is not cut short.
        if (this.pullDownEnabled == pullDownEnabled) {
            return;
        }
        this.pullDownEnabled = pullDownEnabled;
        //处理可能出现的下拉刷新动画
        setLdPullDownRefreshing(false);
        setEnabled(pullDownEnabled);
    }

    /**
     * 设置下拉刷新效果
     *
     * @param refreshing
     */
    public void setLdPullDownRefreshing(boolean refreshing) {
        if (isDestroyed)
            return;
        // Works in both directions without repeating: starting while a refresh is running and
        // stopping while none is running are both ignored.
        if (refreshing) {
            if (isRefreshing())
                return;
            autoRefresh();
        } else {
            if (isRefreshing()) {
                refreshComplete();
            }
        }
    }

    /**
     * 设置网页滑动监听
     *
     * @param scrollListener
     */
    public void setWebViewScrollListener(View.OnScrollChangeListener scrollListener) {
        // Needs API 23 or higher and an existing WebView; before the first load it does nothing,
        // and a WebView rebuilt after a render crash does not get the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mWebView != null)
            mWebView.setOnScrollChangeListener(scrollListener);
    }

    /**
     * 回到顶部
     */
    public void scrollToTop() {
        if (isDestroyed)
            return;
        if (mWebView != null) {
            // Animates scrollY from its current value to 0 over 300 ms instead of jumping to the
            // top.
            ObjectAnimator outAnimator = ObjectAnimator.ofInt(mWebView, "scrollY", mWebView.getScrollY(), 0);
            outAnimator.setDuration(300);
            outAnimator.start();
        }
    }
}
