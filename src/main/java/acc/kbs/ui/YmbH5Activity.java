/*
 * Hosts one web page in an H5View and connects it to native features such as header control, photo
 * upload, payment, login, sharing, dialogs and notices. onCreate reads the launch Intent, sizes
 * the header, then either loads the URL or, when syncLogin is set, loads a small script page that
 * writes localStorage and then calls openLdLocal to load the real page. Only pages that are not
 * external links get the H5Interface object; results go back to the page as syncPageContent(...)
 * scripts. MyHandler and MyBroadcastReceiver hold the activity weakly and deliver timeouts, SDK
 * results and local broadcasts, and both do nothing once isFinished is set. The loading overlay
 * depends on isPageFinished and isPageDataFinished, and the back key depends on the keybackFunc
 * and keybackDlFunc snippets that the page sets.
 */
package acc.kbs.ui;

import acc.kbs.app.TycApplication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.evtavik.view.H5View;
import cn.evtavik.view.SlowlyProgressBar;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.entity.UploadFile;
import app.entity.UploadImgInfo;
import ui.tool.DoubleClickTouchListener;
import ui.tool.LoadingController;

import money.sokuba.com.R;

import nat.dialog.HtmlDialog;
import nat.dialog.QrcodeDialog;

import app.bridge.ActivityTracker;
import app.bridge.ApiHost;
import app.bridge.AppConstants;
import app.bridge.DataUtils;
import app.bridge.FormFile;
import app.bridge.HttpClient;
import app.bridge.NoticeScheduler;
import app.bridge.PhotoUtils;
import app.bridge.SoundPlayer;
import nat.util.ThumbnailUtils;
import app.bridge.UpdateManager;

import nat.wechat.WxHelper;
import nat.location.IpLocation;
import nat.alipay.AuthResult;
import nat.alipay.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReloadListener so that the retry action of LoadingController reloads the web view
 * through tryReload.
 */
public class YmbH5Activity extends BaseActivity implements LoadingController.ReloadListener {
    /**
     * Created only for pages that are not external links, so it is null for external links and
     * every use checks for null first.
     */
    private LoadingController myLoadingView;

    /**
     * Created in onCreate after the views, so it is still null when onCreate returns early for an
     * empty URL. MyHandler routes codes 10, 11 and 12 (progress bar), 15 (QR dialog), 16 (load
     * timeout), 17 (login timeout), 301 and 302 (version check), and the two SDK flags below.
     */
    private MyHandler mHandler;

    /**
     * Values of Message.what under which the background pay and auth threads post their result
     * maps to MyHandler.
     */
    private static final int SDK_PAY_FLAG = 2000;
    private static final int SDK_AUTH_FLAG = 2001;

    private H5View mH5View;
    private TextView titleView;
    private BroadcastReceiver mReceiver;

    /**
     * When this is nonzero, onProgressChanged keeps replacing the header text with the document
     * title. When it is 0, it does so only while outTitle is still empty.
     */
    private int titleMode;//标题样式，默认0
    /**
     * Read from the "btnMode" extra and used only in initViews, where a nonzero value hides the
     * back button for external links.
     */
    private int btnMode;//返回按钮样式，默认0，非0时外链页面隐藏返回按钮
    private SlowlyProgressBar slowlyProgressBar;//进度条
    private View myH5Content;
    private View myHeader;
    private TextView btn_right;

    /**
     * The last visible height, with the status bar height added. It starts at 0, so the first
     * layout pass that measures a nonzero height always applies a size.
     */
    private int usableHeightPrevious;
    /**
     * Layout params of the first child of the content frame. The resize methods change its height
     * and then call requestLayout.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    private View mChildOfContent;

    private boolean isOutLink = false;//是否加载外链，如果是，去掉js及大部分交互
    /**
     * Time in milliseconds of the previous back press on an external link. It starts at 0, so the
     * first press always counts as slow.
     */
    private long lastBackTime;
    /**
     * Set by openLdCamera or openLdAlbum before the picker starts, and read later by upload on its
     * worker thread. It keeps its value until the next of those calls.
     */
    private String uploadUrl;
    private boolean fromTabbar = false;
    /**
     * Tag taken from the launching Intent and copied into the close-result broadcast. The opener
     * compares it with its own toString to know the broadcast is meant for it.
     */
    private String receFlag;
    /**
     * The last URL passed to onReceivedError. The page can read it through getFailingUrl; it is
     * null until an error occurs.
     */
    private String mFailingUrl;
    /**
     * The current header text. For external links it starts as the Intent title, and it is then
     * replaced by document titles as onProgressChanged adopts them.
     */
    private String outTitle;
    /**
     * Overlay on the header that is faded in while a keybackDlFunc snippet is set, and faded out
     * when it is cleared.
     */
    private View header_mask;

    private boolean isPageFinished;//页面渲染完成与否标志
    private boolean isPageDataFinished;//页面数据渲染完成与否标志

    /**
     * Script snippets set by the page. doMyBack runs keybackDlFunc first, otherwise keybackFunc.
     * Each snippet runs once and is then cleared, except a keybackDlFunc that starts with
     * syncPageContent('noback., which blocks the back press and is kept.
     */
    private String keybackFunc;
    private String keybackDlFunc;

    /**
     * Called by LoadingController when the user asks to retry after a failed load.
     */
    @Override
    public void tryReload() {
        if (mH5View != null)
            mH5View.reload();
    }

    /**
     * Receives callbacks from H5View about page navigation and progress. finish sets this field to
     * null.
     */
    private H5View.H5ViewListener h5ViewListener = new H5View.H5ViewListener() {

        @Override
        public void shouldOverrideUrlLoading(WebView view, String url) {

        }

        @Override
        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            onShowFileChooserFunc(webView,filePathCallback,fileChooserParams);
        }

        // Records the failing URL and schedules message 16 for one second later. If the page
        // reports loaded data before then, closePageLoading removes the message and the failure is
        // never shown.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mFailingUrl = failingUrl;
            mHandler.sendEmptyMessageDelayed(16, 1000);//1秒后未完成则关闭loading
        }

        // loadResult(true) only records that the page finished, so the loading overlay stays until
        // the page calls closeLdPageLoading or message 16 fires. The bar jumps to 100 only when
        // the page has rendered content.
        @Override
        public void onPageFinished(WebView web, String url) {
            loadResult(true);
            if (slowlyProgressBar != null && web.getContentHeight() > 0) {
                slowlyProgressBar.onProgressChange(100);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (slowlyProgressBar != null) {
                slowlyProgressBar.onProgressStart();
            }
        }

        // Titles that start with "http" are skipped, because before the document title is known
        // WebView returns the URL as its title. While the content height is still 0, the bar
        // receives 10 instead of the real value. For example, progress 80 with an empty page shows
        // 10.
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (slowlyProgressBar != null) {
                if (titleMode != 0 || TextUtils.isEmpty(outTitle)) {
                    String myTitle = view.getTitle();
                    if (!TextUtils.isEmpty(myTitle) && !myTitle.equals(outTitle) && !myTitle.startsWith("http")) {
                        outTitle = myTitle;
                        titleView.setText(myTitle);
                    }
                }

                slowlyProgressBar.onProgressChange(view.getContentHeight() <= 0 ? 10 : progress);
            }
        }

    };

    /**
     * Runs in the page the JavaScript that an HtmlDialog hands back when it completes.
     */
    private HtmlDialog.Listener dialogListener = new HtmlDialog.Listener() {
        @Override
        public void onComplete(String jsCode) {
            if (mH5View != null)
                mH5View.loadJavascript(jsCode);
        }
    };

    /**
     * Registers a global-layout listener on the first content child, so every layout pass rechecks
     * the visible height. It then caches the child's params for resizing. onCreate calls it only
     * on Lollipop and later, right after fullScreenMyPage.
     */
    private void assistActivity(Activity activity) {
        // 软键盘弹出时调整内容高度
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    /**
     * Shrinks the content to the visible frame when the soft keyboard covers part of the window.
     * Example: with a root height of 2340, a status bar of 80 and a visible frame of 1400, the
     * used height is 1480 and the difference is 860, so the height becomes 1480. When the keyboard
     * closes, the visible frame is 2260, the used height is 2340 and the difference is 0, so the
     * full 2340 is restored. It does nothing when the used height has not changed.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // The status bar height is added so that a frame reduced only by the status bar gives a
        // difference of zero, and only a keyboard shrinks the content.
        usableHeightNow += TycApplication.barHeight;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > 0) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Same as the method above, except that a difference counts as a keyboard only when it exceeds
     * a quarter of the root height. Example: with a root height of 2000, a difference of 400 is
     * not above 500, so the full 2000 is kept.
     */
    private void possiblyResizeChildOfContent2() {
        int usableHeightNow = computeUsableHeight();
        usableHeightNow += TycApplication.barHeight;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Returns the height of the window's visible display frame, which shrinks when the soft
     * keyboard is shown.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Sizes the header against a design that is 375 units wide. For example, with devwidth 1080
     * the header height is 1080*44/375 = 126 after integer division, and the side padding is 43.
     * It reads isOutLink and btnMode, so onCreate must set them before calling it. It also assumes
     * the back and close icons each sit in their own LinearLayout.
     */
    private void initViews() {
        myHeader = findViewById(R.id.my_header);
        titleView = myHeader.findViewById(R.id.second_title);
        View myHeaderInner = myHeader.findViewById(R.id.my_headerInner);
        btn_right = myHeader.findViewById(R.id.btn_right);
        ImageView back_white = findViewById(R.id.back_white);
        ImageView close = findViewById(R.id.btn_close_page);
        int headerHeight = TycApplication.devwidth * 44 / 375;
        ViewGroup.LayoutParams params = myHeaderInner.getLayoutParams();
        params.height = headerHeight;
        myHeaderInner.setLayoutParams(params);
        header_mask = findViewById(R.id.my_header_mask);

        int sidePadding = TycApplication.devwidth * 15 / 375;
        LinearLayout llBtnBack = (LinearLayout) back_white.getParent();
        llBtnBack.setPadding(sidePadding, 0, sidePadding, 0);
        LinearLayout llBtnClose = (LinearLayout) close.getParent();
        llBtnClose.setPadding(sidePadding, 0, sidePadding, 0);

        // External links show the close button and, when btnMode is 0, the back button, and they
        // get a progress bar if the layout has one. Internal pages show only the back button and
        // no progress bar, so slowlyProgressBar stays null for them.
        if (isOutLink) {
            if (btnMode == 0) {
                llBtnBack.setVisibility(View.VISIBLE);
            } else {
                llBtnBack.setVisibility(View.GONE);
            }
            llBtnClose.setVisibility(View.VISIBLE);

          View progress=findViewById(R.id.h5PageProgressBar);
          	if(progress!=null){
                slowlyProgressBar = new SlowlyProgressBar((ProgressBar)progress);
             }
        } else {
            llBtnBack.setVisibility(View.VISIBLE);
            llBtnClose.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams backParams = back_white.getLayoutParams();
        backParams.width = TycApplication.devwidth * 18 / 375;
        back_white.setLayoutParams(backParams);
        ViewGroup.LayoutParams closeParams = close.getLayoutParams();
        closeParams.width = TycApplication.devwidth * 17 / 375;
        close.setLayoutParams(closeParams);

        // Padding of twice the header height on each side keeps a centered title clear of the
        // buttons at both ends.
        titleView.setPadding(headerHeight * 2, 0, headerHeight * 2, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.devwidth * 16 / 375);
        btn_right.setMinWidth(headerHeight);
        btn_right.setMaxWidth(TycApplication.devwidth / 3);
        btn_right.setPadding(sidePadding, 0, sidePadding, 0);
        btn_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.devwidth * 15 / 375);
        // Double-tapping the title scrolls the page back to the top.
        titleView.setOnTouchListener(new DoubleClickTouchListener(new DoubleClickTouchListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                dealHeadDoubleClick();
            }
        }));
    }

    private void dealHeadDoubleClick() {
        if (mH5View != null)
            mH5View.scrollToTop();
    }

    /**
     * Handles both the header back button and the hardware back key; onKeyDown passes a null View,
     * which is ignored. For an external link, it goes back in history unless this press came
     * within 300 ms of the previous one. For example, two presses 200 ms apart make the second one
     * close the page. For an internal page, a pending page snippet consumes the press; otherwise
     * the activity finishes even if the web history could go back.
     */
    public void doMyBack(View v) {
        if (isOutLink) {
            long nowTime = System.currentTimeMillis();
            long time_diff = nowTime - lastBackTime;
            lastBackTime = nowTime;
            if (time_diff > 300 && mH5View != null && mH5View.canGoBack()) {
                mH5View.goBack();
                return;
            }
        } else {
            // keybackDlFunc takes priority over keybackFunc.
            if (!TextUtils.isEmpty(keybackDlFunc)) {
                // A snippet with this prefix cancels the back press and is not cleared, so every
                // later press is blocked too until the page replaces or clears it.
                if (keybackDlFunc.startsWith("syncPageContent('noback.")) {
                    return;
                }
                mH5View.loadJavascript(keybackDlFunc);
                keybackDlFunc = null;
                return;
            } else if (!TextUtils.isEmpty(keybackFunc)) {
                mH5View.loadJavascript(keybackFunc);
                keybackFunc = null;
                return;
            }
        }
        finish();
    }

    /**
     * Closes the page directly, skipping both web history and the page snippets.
     */
    public void doMyClosePage(View v) {
        finish();
    }

    /**
     * Tells the page that the right header button was tapped.
     */
    public void doMyRightClick(View v) {
        if (mH5View != null)
            mH5View.loadJavascript("syncPageContent('onRightBtnTap')");
    }

    /**
     * The order of steps matters here. The title feature must be requested before setContentView.
     * isOutLink and btnMode must be set before initViews. An empty URL finishes before any view
     * work, so mHandler and mReceiver stay null, and finish checks for that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker.getInstance().registerActivity(this);
        setContentView(R.layout.h5_layout);
        Intent intent = getIntent();
        String url = "";
        boolean isTitleShow = true;
        String title = "";
        boolean pullDownEnabled = false;
        boolean syncLogin = false;
        boolean isOut = false;
        // If the Intent or its "url" extra is missing, the URL stays empty or null, and the page
        // finishes just below.
        if (intent != null) {
            url = intent.getStringExtra("url");
            isTitleShow = intent.getBooleanExtra("showHeader", true);//是否显示头部,默认显示
            receFlag = intent.getStringExtra("receFlag");
            title = intent.getStringExtra("title");
            pullDownEnabled = intent.getBooleanExtra("pullDownEnabled", false);
            isOut = intent.getBooleanExtra("isOut", false);
            btnMode = intent.getIntExtra("btnMode", 0);
            titleMode = intent.getIntExtra("titleMode", 0);
            fromTabbar = intent.getBooleanExtra("fromTabbar", false);
            syncLogin = intent.getBooleanExtra("syncLogin", false);
        }
        isOutLink = isOut;
        if (isOutLink) {
            outTitle = title;
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initViews();
        myH5Content = findViewById(R.id.myH5Content);
        // Pads the header by the status bar height so its content sits below the status bar once
        // the page is laid out full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isTitleShow) myHeader.setPadding(0, TycApplication.barHeight, 0, 0);
            fullScreenMyPage(false, true, false);
            assistActivity(this);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (isTitleShow) {
            myHeader.setVisibility(View.VISIBLE);
        }

        mHandler = new MyHandler(new WeakReference<YmbH5Activity>(this));

        View myLoadingPage = findViewById(R.id.myLoadingPage);
        String pageUrl = url;
        // Relative URLs are made absolute only for internal pages. The syncLogin branch passes the
        // raw URL, which openLocalPage expands later.
        if (isOutLink) {
            myLoadingPage.setVisibility(View.GONE);
        } else {
            myLoadingView = new LoadingController(myLoadingPage, this);
            myLoadingView.show();
            if (!url.startsWith("http")) {
                pageUrl = ApiHost.toFullUrl(url);
            }
        }
        mH5View = findViewById(R.id.myH5View);
        // Only internal pages get the native bridge. External links can call none of the
        // H5Interface methods.
        if (!isOutLink)
            mH5View.setJsInterface(new H5Interface());
        mH5View.setH5ViewListener(h5ViewListener);
        // Without a header, the web view is switched to full screen mode.
        mH5View.setFullScreen(!isTitleShow);

        if (syncLogin)
            syncLoginFunc(url, isTitleShow, title, pullDownEnabled);
        else
            mH5View.loadUrl(pageUrl, pullDownEnabled);

        // Registers on the app-level LocalBroadcastManager. finish or onDestroy unregisters it,
        // whichever runs first.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.actionCloseResult);
        filter.addAction(AppConstants.actionWeixinLogin);
        filter.addAction(AppConstants.actionTpResult);
        filter.addAction(AppConstants.actionWeixinShare);
        filter.addAction(AppConstants.actionTabbarResetResult);
        filter.addAction(AppConstants.actionAdResult);
        mReceiver = new MyBroadcastReceiver(new WeakReference<YmbH5Activity>(this));
        LocalBroadcastManager.getInstance(TycApplication.getAppContext()).registerReceiver(mReceiver, filter);
    }

    /**
     * Methods the page script calls; the script in syncLoginFunc reaches openLdLocal as
     * window.androidLdApi. Most methods check isMainLooper and otherwise post their work with
     * runOnUiThread before touching views or starting activities. A few call straight through on
     * the calling thread: sendLdSms, changeLdBarStyle, onekeyLdLogin, qqLdShare, syncLdTabbarDot
     * and showLdKeyboard.
     */
    private class H5Interface {
        @JavascriptInterface
        public void gotoOpenSetting(int type) {
            if (isMainLooper())
                openSetting(type);
            else
                runOnUiThread(() -> openSetting(type));
        }

        @JavascriptInterface
        public void redirectToLdHome(final String code) {
            if (isMainLooper()) {
                Intent intent = new Intent();
                intent.setClass(YmbH5Activity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("actionType", "redirect");
                intent.putExtra("code", code);
                startActivity(intent);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(YmbH5Activity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("actionType", "redirect");
                        intent.putExtra("code", code);
                        startActivity(intent);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showQrcode(String content) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            Message msg = new Message();
            msg.what = 15;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void updateLdHeaderTitle(final String title) {
            if (TextUtils.isEmpty(title)) return;
            if (isMainLooper())
                titleView.setText(title);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);
                    }
                });
        }

        @JavascriptInterface
        public void updateLdHeaderBtn(final String jsonStr) {
            if (isMainLooper())
                updateHeaderBtnFunc(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHeaderBtnFunc(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void setLdPullDownEnabled(final boolean enabled) {
            if (isMainLooper()) {
                if (mH5View != null)
                    mH5View.setPullDownEnabled(enabled);
            } else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mH5View != null)
                            mH5View.setPullDownEnabled(enabled);
                    }
                });
        }

        @JavascriptInterface
        public void setLdRefreshing(final boolean enabled) {
            if (isMainLooper()) {
                if (mH5View != null)
                    mH5View.setLdPullDownRefreshing(enabled);
            } else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mH5View != null)
                            mH5View.setLdPullDownRefreshing(enabled);
                    }
                });
        }

        @JavascriptInterface
        public void openLdNewWin(final String jsonStr) {
            if (isMainLooper())
                openNewPageFunc(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openNewPageFunc(jsonStr);
                    }
                });
            NoticeScheduler.checkDevice();
        }

        @JavascriptInterface
        public void openLdCamera(final String url, final boolean isCut) {
            uploadUrl = url;
            final int req = isCut ? 102 : 202;
            if (isMainLooper())
                openCameraFunc(req);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openCameraFunc(req);
                    }
                });
        }

        @JavascriptInterface
        public void openLdAlbum(final String url, final int count, final boolean isCut) {
            final int limit = isCut ? 1 : count;
            uploadUrl = url;
            //101为只能取一张裁剪头像，201为可取多张图片
            final int req = isCut ? 101 : 201;
            if (isMainLooper())
                openAlbumFunc(req, limit);
            else
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                openAlbumFunc(req, limit);
                            }
                        });
        }

        @JavascriptInterface
        public void sendLdSms(final String jsonStr) {
            sendSmsFunc(jsonStr);
        }

        @JavascriptInterface
        public void copyToLdClipboard(final String jsonStr) {
            if (isMainLooper())
                copyToClipboardFunc(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboardFunc(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void openLdLocal(final String jsonStr) {
            if (TextUtils.isEmpty(jsonStr)) return;
            if (isMainLooper())
                openLocalPage(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openLocalPage(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void closeLdPage(final String resultStr) {
            if (isMainLooper())
                closeMyWindow(resultStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeMyWindow(resultStr);
                    }
                });
        }

        @JavascriptInterface
        public void showLdProgressBar(final String message, final boolean isForce) {
            if (isMainLooper())
                showProgressBar(message, isForce);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar(message, isForce);
                    }
                });
        }

        @JavascriptInterface
        public void closeLdProgressBar() {
            if (isMainLooper())
                closeProgressBar();
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressBar();
                    }
                });
        }

        @JavascriptInterface
        public void closeLdPageLoading(final boolean isSucc) {
            if (isPageDataFinished) {
                return;
            }
            if (isSucc) {
                isPageDataFinished = true;
                mH5View.isPageDataFinished = true;
            }

            if (isMainLooper())
                closePageLoading(isSucc);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closePageLoading(isSucc);
                    }
                });
        }

        @JavascriptInterface
        public void addCalendarEvent(final String jsonStr) {
            if (TextUtils.isEmpty(jsonStr)) return;
            if (isMainLooper())
                addCalendarFunc(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addCalendarFunc(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void restartApp(String jsonStr) {
            if (isMainLooper())
                ActivityTracker.getInstance().exit(99);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityTracker.getInstance().exit(99);
                    }
                });
        }

        @JavascriptInterface
        public void showLdSharePic(final String jsonStr) {
            if (isMainLooper())
                showSharePicFunc(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSharePicFunc(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void changeLdBarStyle(final boolean isDeep) {
            changeStatusBarStyle(isDeep);
        }

        @JavascriptInterface
        public void showLdBottomDialog(final String text, final int dialogType) {
            if (isMainLooper())
                showDialogFunc(text, dialogType);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogFunc(text, dialogType);
                    }
                });
        }

        @JavascriptInterface
        public void showLdUrlDialog(final String url, final int dialogType) {
            if (isMainLooper())
                showUrlDialogFunc(url, dialogType);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUrlDialogFunc(url, dialogType);
                    }
                });
        }

        @JavascriptInterface
        public void showRewardAd(final String adId) {
            if (TextUtils.isEmpty(adId)) return;
            if (isMainLooper())
                showRewardAdFunc(adId);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRewardAdFunc(adId);
                    }
                });
        }

        @JavascriptInterface
        public void showLdDialog(final String msg) {
            if (isMainLooper())
                showDialogFunc(msg, 2);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogFunc(msg, 2);
                    }
                });
        }

        @JavascriptInterface
        public void showLdCustomDialog(final String msg) {
            if (isMainLooper())
                showDialogFunc(msg, 0);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogFunc(msg, 0);
                    }
                });
        }

        @JavascriptInterface
        public void onekeyLdLogin() {
            startOneKeyLogin(false);
        }

        @JavascriptInterface
        public void resetLdTabbar(final String jsonStr) {
            if (isMainLooper())
                resetTabbarFunc(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetTabbarFunc(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public String getLdAppInfo() {
            String product = Build.PRODUCT;// 手机产品名
            String model = Build.MODEL;// 手机型号
            String device = Build.DEVICE;//设备名
            String manufacturer = Build.MANUFACTURER;//硬件制造商
            JSONObject json = new JSONObject();
            try {
                json.put("androidID", TycApplication.androidID);
                json.put("imei", TycApplication.imei);
                json.put("imsi", TycApplication.imsi);
                json.put("utdid", TycApplication.utdid);
                if (!DataUtils.isBlank(TycApplication.serial)) {
                    json.put("serial", TycApplication.serial);
                }
                if (!DataUtils.isBlank(product)) {
                    json.put("product", product);
                }
                if (!DataUtils.isBlank(model)) {
                    json.put("model", model);
                }
                if (!DataUtils.isBlank(device)) {
                    json.put("device", device);
                }
                if (!DataUtils.isBlank(manufacturer)) {
                    json.put("manufacturer", manufacturer);
                }
                json.put("channel", TycApplication.channelCode);
                json.put("vnname", TycApplication.dev_vn);
                json.put("vncode", TycApplication.dev_vncode);
                json.put("subvncode", TycApplication.subvncode);
                json.put("devuid", TycApplication.devuid);
                json.put("chluid", TycApplication.chluid);
                json.put("pkg", TycApplication.packageName);
                json.put("mxAppName", TycApplication.appName);
                json.put("mxAppid", TycApplication.appid);
                IpLocation ipLocation = TycApplication.ipLocation;
                if (ipLocation != null && !TextUtils.isEmpty(ipLocation.getProvince())) {
                    json.put("province", ipLocation.getProvince());
                    if (!TextUtils.isEmpty(ipLocation.getCity())) {
                        json.put("city", ipLocation.getCity());
                    }
                    if (!TextUtils.isEmpty(ipLocation.getCityCode())) {
                        json.put("cityCode", ipLocation.getCityCode());
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return json.toString();
        }

        @JavascriptInterface
        public void checkLdVersion(final String loadStr) {
            if (isMainLooper())
                checkVersionFunc(loadStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkVersionFunc(loadStr);
                    }
                });
        }

        @JavascriptInterface
        public String getFailingUrl() {
            return mFailingUrl;
        }

        @JavascriptInterface
        public void modifyLdNoticeFreq(long freq) {
            NoticeScheduler.setRefreshFreq(freq);
        }

        @JavascriptInterface
        public void loginLd(String loginInfo) {
            loginInfo = TextUtils.isEmpty(loginInfo) ? "" : loginInfo;
            NoticeScheduler.refreshNoticeFor(TycApplication.getAppContext(), loginInfo);
        }

        @JavascriptInterface
        public void logoutLd() {
            NoticeScheduler.clearNoticeState(TycApplication.getAppContext());
        }

        @JavascriptInterface
        public void updateUserNotice(int nt) {
            ActivityTracker.getInstance().updateNotice(nt);
        }

        @JavascriptInterface
        public void clearLdNotice(String noticeKey) {
            NoticeScheduler.clearNotice(noticeKey);
        }

        @JavascriptInterface
        public void setLdKeybackFunc(final String jsCode) {
            keybackFunc = jsCode;
            if (jsCode != null && jsCode.contains("keyback")) {
                return;
            }
            if (isMainLooper()) {
                if (TextUtils.isEmpty(keybackDlFunc)) {
                    hideMask();
                } else {
                    showMask();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(keybackDlFunc)) {
                            hideMask();
                        } else {
                            showMask();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void setLdKeybackDlFunc(final String jsCode) {
            keybackDlFunc = jsCode;
            if (jsCode != null && jsCode.contains("keyback")) {
                return;
            }

            if (isMainLooper()) {
                if (TextUtils.isEmpty(keybackDlFunc)) {
                    hideMask();
                } else {
                    showMask();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(keybackDlFunc)) {
                            hideMask();
                        } else {
                            showMask();
                        }
                    }
                });
            }
        }


        @JavascriptInterface
        public void clearLdKeybackFunc() {
            keybackFunc = null;
            keybackDlFunc = null;
        }

        @JavascriptInterface
        public String getLdEffectId() {
            if (!TextUtils.isEmpty(TycApplication.effectId)) {
                return TycApplication.effectId;
            }
            return "";
        }

        @JavascriptInterface
        public void playMusic(String musicName) {
            if ("goldAdd".equals(musicName)) {
                SoundPlayer.getInstance().play(R.raw.ymb_gold_add);
            }
        }

        @JavascriptInterface
        public void showLdKeyboard() {
            showSoftInput(mH5View.getMyWebView());
        }

        @JavascriptInterface
        public void sandLdPay(final String jsonStr) {
            if (isMainLooper())
                doMySandPay(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doMySandPay(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void wxLdInit(final String appid) {
            if (isMainLooper())
                WxHelper.init(appid);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WxHelper.init(appid);
                    }
                });
        }

        @JavascriptInterface
        public void wxLdLogin(final String appid) {
            if (isMainLooper())
                doMyWxLogin(false, appid);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doMyWxLogin(false, appid);
                    }
                });
        }

        @JavascriptInterface
        public void wxLdPay(final String jsonStr) {
            if (isMainLooper())
                doMyWxPay(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doMyWxPay(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void wxMiniLdPay(final String jsonStr) {
            if (isMainLooper())
                doMyWxMiniLdPay(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doMyWxMiniLdPay(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void wxLdShare(final String jsonStr) {
            if (isMainLooper())
                doMyWxShare(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doMyWxShare(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void qqLdShare(final String jsonStr) {
            doMyQQShare(jsonStr);
        }

        /**
         * Posts to the UI thread, and doMyAliLogin then starts its own thread for the blocking SDK
         * call.
         */
        @JavascriptInterface
        public void aliLdLogin(final String authInfo) {
            if (isMainLooper())
                doMyAliLogin(authInfo);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doMyAliLogin(authInfo);
                    }
                });
        }

        @JavascriptInterface
        public void aliLdPay(final String orderInfo) {
            if (isMainLooper())
                doMyAlipay(orderInfo);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doMyAlipay(orderInfo);
                    }
                });
        }

        @JavascriptInterface
        public void openLdOtherApp(final String jsonStr) {
            if (isMainLooper())
                openOtherApp(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openOtherApp(jsonStr);
                    }
                });
        }

        @JavascriptInterface
        public void syncLdTabbarDot(final String dotInfo) {
            syncLdTabbarDotFunc(dotInfo);
        }

        @JavascriptInterface
        public void doMyDlsometh(final String jsonStr) {
            if (TextUtils.isEmpty(jsonStr)) return;
            if (isMainLooper())
                YmbH5Activity.this.doMyDlsometh(jsonStr);
            else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YmbH5Activity.this.doMyDlsometh(jsonStr);
                    }
                });
        }
    }

    @Override
    public void callPageFunc(final String fn, final String jsonStr, final boolean isJson) {
        super.callPageFunc(fn, jsonStr, isJson);
        if (mH5View == null || DataUtils.isBlank(fn)) return;
        if (isMainLooper())
            doCallPageFunc(fn, jsonStr, isJson);
        else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doCallPageFunc(fn, jsonStr, isJson);
                }
            });
    }

    /**
     * Builds one of three call forms. With isJson and an empty payload, it sends
     * syncPageContent('fn',null). With isJson and a payload, the payload is inserted as is, so it
     * must be a valid JavaScript object literal; for example, fn adRewardResult with {"a":1}
     * becomes syncPageContent('adRewardResult',{"a":1}). Otherwise the payload is wrapped in
     * single quotes as a string.
     */
    private void doCallPageFunc(final String fn, final String jsonStr, final boolean isJson) {
        if (mH5View == null || DataUtils.isBlank(fn)) return;
        String json = DataUtils.isBlank(jsonStr) ? "" : jsonStr;
        if (isJson)
            if (TextUtils.isEmpty(json))
                mH5View.loadJavascript("syncPageContent('" + fn + "',null)");
            else
                mH5View.loadJavascript("syncPageContent('" + fn + "'," + json + ")");
        else
            mH5View.loadJavascript("syncPageContent('" + fn + "','" + json + "')");
    }

    /**
     * true (from onPageFinished) only records that rendering finished. false comes from timeout
     * message 16, and it closes the overlay as a failure unless the page data already loaded. For
     * example, an error followed by no closeLdPageLoading call for one second calls
     * closePageLoading(false).
     */
    private void loadResult(boolean result) {
        isPageFinished = result;
        if (isPageFinished || isPageDataFinished) return;
        closePageLoading(isPageDataFinished);
    }

    /**
     * Cancels any pending timeout 16 so it cannot later mark a loaded page as failed. Notices
     * resume only on success.
     */
    private void closePageLoading(boolean success) {
        if (mHandler.hasMessages(16)) {
            mHandler.removeMessages(16);
        }
        if (myLoadingView != null)
            myLoadingView.stopLoading(success);
        if (success) {
            NoticeScheduler.resumeNotice();
        }
    }

    @Override
    public void doMyWxLogin(boolean appLogin, String appid) {
        super.doMyWxLogin(appLogin, appid);
        if (isWxLogining) return;
        isWxLogining = true;
        int res = WxHelper.getInstance().requestLogin(appid, toString());
        if (res != 1) {
            isWxLogining = false;
            JSONObject json = new JSONObject();
            try {
                json.put("errCode", res);
                if (appid != null) {
                    json.put("appid", appid);
                }
                mH5View.loadJavascript("syncPageContent('wxLoginResult','" + json.toString() + "')");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A result of 0 also shows a hint to check that the app is installed.
            if (res == 0) {
                showWarningInfo("请检查是否安装微信", 1);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(17, 1000);
        }
    }


    /**
     * Static and weakly referenced, so the registration does not keep a finished activity in
     * memory. Each action is matched to this instance by comparing its toString with a tag from
     * the intent or a shared helper.
     */
    private static class MyBroadcastReceiver extends BroadcastReceiver {
        WeakReference<YmbH5Activity> mActivity;

        public MyBroadcastReceiver(WeakReference<YmbH5Activity> activityWeakReference) {
            this.mActivity = activityWeakReference;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final YmbH5Activity activity = mActivity.get();
            if (activity == null || activity.isFinished) return;
            H5View mH5View = activity.mH5View;
            String action = intent.getAction();
            String receFlag = intent.getStringExtra("receFlag");
            // Sent by a child page's closeMyWindow. The JavaScript runs here only when the child's
            // receFlag equals this activity's toString.
            if (action.equalsIgnoreCase(AppConstants.actionCloseResult)) {
                if (!activity.toString().equals(receFlag)) return;
                try {
                    String jsCode = intent.getStringExtra("method");
                    if (mH5View != null && !TextUtils.isEmpty(jsCode)) {
                        mH5View.loadJavascript(jsCode);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (action.equals(AppConstants.actionWeixinLogin)) {
                if (!activity.toString().equals(WxHelper.getInstance().getPendingTag())) {
                    return;
                }
                activity.isWxLogining = false;
                int errCode = intent.getIntExtra("errCode", 0);
                String code = intent.getStringExtra("code");
                String appid = intent.getStringExtra("appid");
                // With login type 2, the code is exchanged natively and only when errCode is 1.
                // Other results are dropped, and the page hears nothing.
                if (activity.mLoginType == 2) {
                    //H5处理登录
                    if (errCode == 1) {
                        activity.getWxloginResultWithCode(code, appid);
                    }
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("errCode", errCode);
                    json.put("code", TextUtils.isEmpty(code) ? "" : code);
                    if (!TextUtils.isEmpty(appid)) {
                        json.put("appid", appid);
                    }
                    if (mH5View != null)
                        mH5View.loadJavascript("syncPageContent('wxLoginResult'," + json.toString() + ")");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else if (action.equals(AppConstants.actionTpResult)) {
                TycApplication.queryPayResultSilent = false;
                activity.thirdBackFlag = 0;
                String payType = intent.getStringExtra("payType");
                if ("weixin".equals(payType) && activity.toString().equals(WxHelper.getInstance().getPendingTag())) {
                    activity.isWxPaying = false;
                    activity.closeProgressBar();
                    // Only result 0 reports success, while -1, which is also the default when the
                    // extra is missing, reports a cancel. Other values send no callback but still
                    // close the progress bar.
                    int result = intent.getIntExtra("result", -1);
                    String appid = intent.getStringExtra("appid");
                    try {
                        if (result == 0) {
                            JSONObject json = new JSONObject();
                            json.put("result", result);
                            if (!TextUtils.isEmpty(appid)) {
                                json.put("appid", appid);
                            }
                            if (mH5View != null) {
                                mH5View.loadJavascript("syncPageContent('wxPayResult','" + json.toString() + "')");
                            }
                        } else if (result == -1 && mH5View != null) {
                            mH5View.loadJavascript("syncPageContent('onCancelPay')");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("sand".equals(payType) && activity.toString().equals(TycApplication.receFlag)) {
                    activity.isWxPaying = false;
                    activity.closeProgressBar();
                    int result = intent.getIntExtra("result", -1);
                    try {
                        if (result == 0) {
                            JSONObject json = new JSONObject();
                            json.put("result", result);
                            if (mH5View != null) {
                                mH5View.loadJavascript("syncPageContent('thirdPayResult','" + json.toString() + "')");
                            }
                        } else if (result == -1 && mH5View != null) {
                            mH5View.loadJavascript("syncPageContent('onCancelPay')");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
                // The shared tag is cleared only after a weixin or sand result was handled here.
                TycApplication.receFlag = "";
                return;
            } else if (action.equals(AppConstants.actionWeixinShare)) {
                if (!activity.toString().equals(WxHelper.getInstance().getPendingTag())) {
                    return;
                }
                int errCode = intent.getIntExtra("errCode", 0);
                String code = intent.getStringExtra("code");
                String appid = intent.getStringExtra("appid");
                int shareType = intent.getIntExtra("type", 1);
                JSONObject json = new JSONObject();
                try {
                    json.put("errCode", errCode);
                    json.put("code", TextUtils.isEmpty(code) ? "" : code);
                    if (!TextUtils.isEmpty(appid)) {
                        json.put("appid", appid);
                    }
                    json.put("type", shareType);

                    if (mH5View != null)
                        mH5View.loadJavascript("syncPageContent('shareResult','" + json.toString() + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(AppConstants.actionTabbarResetResult)) {
                if (activity.toString().equals(receFlag)) {
                    boolean isOnekeyLogin = intent.getBooleanExtra("isOnekeyLogin", false);
                    activity.dealTabbarResetResult(isOnekeyLogin);
                }
            } else if (action.equals(AppConstants.actionAdResult)) {
                if (activity.toString().equals(receFlag)) {
                    String rewardAdReq = intent.getStringExtra("rewardAdReq");
                    // If the extra does not parse as JSON, the page receives
                    // syncPageContent('adRewardResult',null).
                    JSONObject json = DataUtils.parseJson(rewardAdReq);
                    activity.callPageFunc("adRewardResult", json != null ? json.toString() : null, true);
                }
            }
        }
    }


    /**
     * The back key is always consumed, and doMyBack decides between page snippets, history and
     * closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                doMyBack(null);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Lets the page pause its own work while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mH5View != null)
            mH5View.loadJavascript("syncPageContent('onPause')");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mH5View != null)
            mH5View.loadJavascript("syncPageContent('onResume')");
        // Notices resume on return only for pages whose data finished loading.
        if (isPageDataFinished) {
            NoticeScheduler.resumeNotice();
        }
    }

    /**
     * Unregisters the receiver when the activity is destroyed without finish having done it first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(TycApplication.getAppContext()).unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Can be reached more than once, for example through closeMyWindow and a back press. The
     * isFinished guard runs the cleanup only once. The handler may be null here when onCreate
     * returned early for an empty URL.
     */
    @Override
    public void finish() {
        super.finish();
        if (!isFinished) {
            isFinished = true;
            h5ViewListener = null;
            ActivityTracker.getInstance().unregisterActivity(YmbH5Activity.this);
            if (mHandler != null) {
                mHandler.removeMessages(2);
                if (mHandler.hasMessages(16)) {
                    mHandler.removeMessages(16);
                }
            }
            if (mH5View != null) {
                mH5View.recycle();
            }
            if (myLoadingView != null) {
                myLoadingView.hide();
            }
            if (slowlyProgressBar != null) {
                slowlyProgressBar.destroy();
                slowlyProgressBar = null;
            }
            if (mReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(TycApplication.getAppContext()).unregisterReceiver(mReceiver);
                    mReceiver = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * A non-empty jsCode is broadcast with this page's receFlag so the opener can run it. The
     * fromTabbar extra is added only when true.
     */
    private void closeMyWindow(String jsCode) {
        if (!TextUtils.isEmpty(jsCode)) {
            Intent intent = new Intent();
            intent.setAction(AppConstants.actionCloseResult);
            intent.putExtra("receFlag", receFlag);
            intent.putExtra("method", jsCode);
            if (fromTabbar) intent.putExtra("fromTabbar", fromTabbar);
            LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(intent);
        }
        finish();
    }

    /**
     * 打开本地页面（在当前页面进行跳转）
     *
     * @param jsonStr 页面参数
     */
    private void openLocalPage(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String targetUrl = json.optString("url");
            String title = json.optString("title");
            boolean showHeader = json.optBoolean("showHeader");
            if (!TextUtils.isEmpty(targetUrl) && mH5View != null) {
                switchMyHeader(showHeader);
                if (myLoadingView != null) {
                    myLoadingView.show();
                }
                isPageDataFinished = false;
                String url = targetUrl.startsWith("http") ? targetUrl : ApiHost.toFullUrl(targetUrl);


                btn_right.setVisibility(View.GONE);
                titleView.setText(TextUtils.isEmpty(title) ? "" : title);
                mH5View.loadUrl(url, json.optBoolean("pullDownEnabled", false));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        keybackDlFunc = null;
        keybackFunc = null;
    }

    /**
     * Does nothing if the mask is already gone. Otherwise it fades the mask out and sets it to
     * GONE only when the animation ends.
     */
    private void hideMask() {
        if (header_mask.getVisibility() == View.GONE) return;
        header_mask.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shareout_0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                header_mask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        header_mask.setAnimation(animation);
    }

    /**
     * Makes the mask visible right away so the fade-in can be seen. The end listener only confirms
     * it.
     */
    private void showMask() {
        if (header_mask.getVisibility() == View.VISIBLE) {
            return;
        }
        header_mask.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.sharein_0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                header_mask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        header_mask.setVisibility(View.VISIBLE);
        header_mask.setAnimation(animation);
    }

    /**
     * Same header padding rule as onCreate, but reversible. Without a header, the padding is
     * removed and the web view goes full screen.
     */
    private void switchMyHeader(boolean isTitleShow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isTitleShow) myHeader.setPadding(0, TycApplication.barHeight, 0, 0);
            else myHeader.setPadding(0, 0, 0, 0);
        }
        myHeader.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);
        mH5View.setFullScreen(!isTitleShow);
    }

    /**
     * Builds the same JSON that openLocalPage reads. It then loads an inline script that first
     * stores TycApplication.prvSign in localStorage and then calls openLdLocal, so the real page
     * loads only after that value is written.
     */
    private void syncLoginFunc(String targetUrl, boolean isTitleShow, String title, boolean pullDownEnabled) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", targetUrl);
            json.put("showHeader", isTitleShow);
            if (!TextUtils.isEmpty(title))
                json.put("title", title);
            json.put("pullDownEnabled", pullDownEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String saveUserJs = "if(window.localStorage){window.localStorage.setItem('d7n2M8q5uYMB_USER','" + TycApplication.prvSign + "');}";
        String openLocalJs = "window.androidLdApi.openLdLocal(JSON.stringify(" + json.toString() + "));";
        mH5View.loadData("<script>" + saveUserJs + openLocalJs + "</script>");
    }

    /**
     * limit only decides whether multiple selection is allowed; the count itself is not passed to
     * the picker.
     */
    private void openAlbumFunc(int request, int limit) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        startActivityForResult(intent, request);
    }

    /**
     * authV2 blocks, so it runs on a new thread. The result map comes back to the UI thread
     * through MyHandler as SDK_AUTH_FLAG.
     */
    private void doMyAliLogin(String authInfo) {
        Runnable authSendRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(YmbH5Activity.this);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authSendRunnable);
        authThread.start();
    }

    /**
     * Resets the payment flags and forces the progress bar before the blocking payV2 call runs on
     * a new thread. MyHandler closes the bar when SDK_PAY_FLAG arrives.
     */
    private void doMyAlipay(String payInfo) {
        thirdBackFlag = 0;
        isWxPaying = false;
        TycApplication.queryPayResultSilent = false;
        if (!isProgressBarVisible)
            showProgressBar("", true);
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(YmbH5Activity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Maps the outcome of the update check to handler messages. success with state 0 posts 301
     * after 1.5 s, which says the version is current. A failure posts 302. Any other state posts
     * 11, which only closes the progress bar.
     */
    private void checkVersionFunc(final String loadingStr) {
        showProgressBar(loadingStr);
        UpdateManager.checkUpdate(true, false, new UpdateManager.UpdateCallback() {
            @Override
            public void onCallback(boolean success, int state) {
                if (success && state == 0) {
                    mHandler.sendEmptyMessageDelayed(301, 1500);
                } else if (!success) {
                    mHandler.sendEmptyMessage(302);
                } else {
                    mHandler.sendEmptyMessage(11);
                }
            }
        });
    }

    /**
     * Starts the capture only after the camera permission is granted. A launch failure shows a
     * toast, and a denial does nothing.
     */
    private void openCameraFunc(final int req) {
        checkPermissionGranted(cameraRequestCode, new PermissionListener() {
            @Override
            public void onSucceed() {
                try {
                    // 拍照获取图片
                    PhotoUtils.capturePhoto(YmbH5Activity.this, req);
                } catch (Exception e) {
                    PhotoUtils.showToast(getApplicationContext(), "相机无法调用");
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Only the picker, camera and crop request codes reach the upload flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 || requestCode == 102 || requestCode == 103 || requestCode == 201 || requestCode == 202)
            uploadAvatar(requestCode, resultCode, data);

    }

    /**
     * Results other than OK are ignored, so the page gets no upload callback on cancel. Requests
     * 101 and 102 send the image to a 400x400 crop under request 103. Request 103 uploads the
     * cropped file without a thumbnail. Requests 201 and 202 upload directly with thumbnails.
     */
    private void uploadAvatar(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 101://读取手机图片
                    if (data == null) return;
                    Uri selectedImage = data.getData();
                    if (selectedImage == null) return;
                    UploadImgInfo info = new UploadImgInfo();
                    info.setCut(true);
                    info.setCutWidth(400);
                    info.setCutHeight(400);
                    PhotoUtils.cropImage(YmbH5Activity.this, 103, selectedImage, info);
                    break;
                case 102://启动相机进行拍照
                    String imgPath = PhotoUtils.getImagePath();
                    Uri capturedImage = Uri.fromFile(new File(imgPath));
                    UploadImgInfo capturedInfo = new UploadImgInfo();
                    capturedInfo.setCut(true);
                    capturedInfo.setCutWidth(400);
                    capturedInfo.setCutHeight(400);
                    PhotoUtils.cropImage(YmbH5Activity.this, 103, capturedImage, capturedInfo);
                    break;
                case 103:
                    String uploadFile = data.getStringExtra("uploadFile");
                    if (TextUtils.isEmpty(uploadFile)) return;
                    UploadFile myUploadFile = UploadFile.fromJson(uploadFile);
                    if (myUploadFile != null && !TextUtils.isEmpty(myUploadFile.getFilePath())) {
                        upload(new String[]{myUploadFile.getFilePath()}, false);
                    }
                    break;
                case 201://相册多张图片，不裁剪
                    String[] pickedFiles = PhotoUtils.copyPicked(YmbH5Activity.this, data);
                    if (pickedFiles.length > 0) {
                        upload(pickedFiles, true);
                    }
                    break;
                case 202://拍照，不裁剪
                    upload(new String[]{PhotoUtils.getImagePath()}, true);
                    break;
                default:
                    break;
            }

    }

    /**
     * Invalid JSON leaves name empty, and the button is still shown, with no text. A color that
     * cannot be parsed keeps the current text color.
     */
    private void updateHeaderBtnFunc(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            String name = "";
            String color = "";
            try {
                JSONObject json = new JSONObject(jsonStr);
                name = json.optString("name", "");
                color = json.optString("color", "");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (!TextUtils.isEmpty(color)) {
                btn_right.setTextColor(DataUtils.toColorOrDefault(color, btn_right.getCurrentTextColor()));
            }
            btn_right.setText(name);
            btn_right.setVisibility(View.VISIBLE);
        } else {
            btn_right.setVisibility(View.GONE);
        }
    }

    /**
     * 上传文件
     *
     * @param uploadFiles 文件路径
     * @param isThumb     是否先生成缩略图
     */
    private void upload(final String[] uploadFiles, final boolean isThumb) {
        if (uploadFiles == null || uploadFiles.length == 0 || DataUtils.isBlank(uploadUrl)) {
            mH5View.loadJavascript("syncPageContent('callback.uploadPic','')");
            return;
        }
        showProgressBar("上传中...", true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = null;
                List<FormFile> formFiles = new Vector<>();
                for (String filePath : uploadFiles) {
                    // The thumbnail path replaces the original path in the upload.
                    if (isThumb) {
                        filePath = ThumbnailUtils.makeThumb(filePath);
                    }
                    FormFile formFile = new FormFile(new File(filePath), "img[]", "image/jpeg");
                    formFiles.add(formFile);
                }

                String result = "";
                try {
                    result = HttpClient.httpPostMultipart(uploadUrl, params, formFiles);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String rst = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressBar();
                        if (isFinished || mH5View == null) return;
                        // A response that is empty or is not a JSON object leaves '' as the value.
                        // For example, a reply of "ok" sends
                        // syncPageContent('callback.uploadPic','').
                        String value = "''";
                        if (!TextUtils.isEmpty(rst)) {
                            try {
                                value = new JSONObject(rst).toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mH5View.loadJavascript("syncPageContent('callback.uploadPic'," + value + ")");
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * The dialog becomes currentDialog only when showIfAllowed actually shows it.
     */
    private void showDialogFunc(final String jsonStr, int dialogType) {
        if (TextUtils.isEmpty(jsonStr)) return;
        HtmlDialog dialog = new HtmlDialog(YmbH5Activity.this,dialogListener);
        if (dialog.showIfAllowed(jsonStr, dialogType)) {
            currentDialog = dialog;
        }
    }

    private void showUrlDialogFunc(final String url, int dialogType) {
        if (TextUtils.isEmpty(url)) return;
        HtmlDialog dialog = new HtmlDialog(YmbH5Activity.this,dialogListener);
        dialog.showUrl(url, dialogType);
    }

    /**
     * onSaveInstanceState always saves "status" as true, so any restore from saved state exits the
     * app with code 99 instead of rebuilding the page.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("status")) {
            ActivityTracker.getInstance().exit(99);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("status", true);
    }

    /**
     * Runs on the main thread, where onCreate created it. Its weak reference makes each message a
     * no-op once the activity is gone or finished.
     */
    private static class MyHandler extends Handler {
        WeakReference<YmbH5Activity> mActivity;

        public MyHandler(WeakReference<YmbH5Activity> activityWeakReference) {
            this.mActivity = activityWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            YmbH5Activity activity = mActivity.get();
            if (activity == null || activity.isFinished) return;
            switch (msg.what) {
                case 10://显示进度条
                    activity.showProgressBar(msg.obj != null ? msg.obj.toString() : "");
                    break;
                case 12://显示强制进度条
                    activity.showProgressBar(msg.obj != null ? msg.obj.toString() : "", true);
                    break;
                case 11://关闭进度条
                    activity.closeProgressBar();
                    break;
                case 15://显示二维码弹窗
                    new QrcodeDialog(activity).show(msg.obj.toString());
                    break;
                // Status "9000" sends aliPayResult with {"result":0} as a quoted string. Status
                // "6001" sends onCancelPay. Any other status only closes the progress bar.
                case SDK_PAY_FLAG://支付结果返回
                    activity.closeProgressBar();
                    TycApplication.queryPayResultSilent = false;
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("result", 0);
                            if (activity.mH5View != null) {
                                activity.mH5View.loadJavascript("syncPageContent('aliPayResult','" + json.toString() + "')");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "6001") && activity.mH5View != null) {
                        activity.mH5View.loadJavascript("syncPageContent('onCancelPay')");
                    }
                    break;
                case SDK_AUTH_FLAG://授权结果返回
                    H5View mH5View = activity.mH5View;
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String authResultStatus = authResult.getResultStatus();
                    boolean authSucc = false;
                    // The login counts as successful only when the status is "9000" and the result
                    // code is "200". All fields are sent to the page either way.
                    if (TextUtils.equals(authResultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        authSucc = true;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("authSucc", authSucc);
                        json.put("resultStatus", authResultStatus);
                        json.put("resultCode", authResult.getResultCode());
                        json.put("authCode", authResult.getAuthCode());
                        if (mH5View != null)
                            mH5View.loadJavascript("syncPageContent('alipayLoginResult'," + json.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 16://关闭页面加载
                    // Load timeout. A page whose data already loaded is not marked as failed.
                    if (activity.isPageDataFinished) return;
                    activity.loadResult(false);
                    break;
                case 17://微信登录未返回时关闭进度条
                    // Closes the progress bar only if no login broadcast has arrived within the
                    // one-second delay.
                    if (activity.isWxLogining) {
                        activity.isWxLogining = false;
                        activity.closeProgressBar();
                    }
                    break;
                case 301:
                    activity.closeProgressBar();
                    activity.showWarningInfo("您的版本已经是最新的,无需升级", 0);
                    break;
                case 302:
                    activity.closeProgressBar();
                    activity.showWarningInfo("版本信息获取失败", 0);
                    break;
                default:
                    break;
            }
        }
    }

}
