/*
 * Hosts one web page in an H5View, covers it with a loading overlay, and lets the page and the
 * native app call each other. setSiteUrl must run before onActivityCreated: that step wires the
 * delegate, the JavaScript bridge and the page listener, then loads the relative URL through
 * ApiHost. Calls from the page arrive on the WebView's bridge thread. Those that touch views or
 * activity UI are moved onto the main thread; the rest are forwarded to a weakly held
 * H5InterfaceDelegate taken from MainActivity. Native events go back to the page through one
 * JavaScript function that receives an event name and an optional JSON argument. A market page can
 * also request an inner header, whose background fades in as the page scrolls and whose buttons
 * carry count dots.
 */
package cn.evtavik.frame;

import acc.kbs.app.TycApplication;
import acc.kbs.ui.MainActivity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtavik.view.H5View;

import com.alipay.sdk.app.AuthTask;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ui.tool.LoadingController;

import money.sokuba.com.R;

import nat.dialog.HtmlDialog;
import app.bridge.ActivityTracker;
import app.bridge.DataUtils;
import app.bridge.NoticeScheduler;
import app.bridge.SoundPlayer;
import app.bridge.ApiHost;
import nat.alipay.AuthResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TyBaseFragment extends Fragment implements LoadingController.ReloadListener {
  private final static String TAG = "zgy";
  /**
   * Page-side entry point for every native-to-page event, called as syncPageContent('onResume'),
   * or with a JSON object as the second argument, as in the Alipay login result.
   */
  private final static String NAME_FUNC = "syncPageContent";
  private final static String WHICH_LEFT = "onLeftBtnTap";
  private final static String WHICH_RIGHT = "onRightBtnTap";
  private final static int vis = View.VISIBLE;
  private final static int gone = View.GONE;
  /**
   * Relative page path; onActivityCreated expands it with ApiHost.toFullUrl, and
   * showInnerHeaderFunc checks its prefix to decide whether an inner header is allowed.
   */
  private String siteUrl;
  protected View contentLayout;
  /**
   * Set once by initMarketView and never cleared, so the header is built only once; the dot and
   * colour updates do nothing until it is true.
   */
  private boolean hasInnerHeader;
  /**
   * Scroll distance in pixels over which the inner header fades from transparent to opaque; zero
   * or less turns the fade off.
   */
  private int mBoundHeight;
  private int myWhiteColor;
  private int myHeaderBgColor;
  /**
   * Fade state of the inner header: 0 before any scroll, 1 while inside the fade zone, 2 once the
   * opaque colour has been applied past the zone, so that colour is not set again on every scroll
   * event.
   */
  private int myHeaderFlag;
  private RelativeLayout myHeaderInner;
  private View myHeaderLeftDotView;
  private View myHeaderRightDotView;
  private View myHeaderOutter;
  /**
   * Result of the last web load: true after onPageFinished, false after a delayed load error.
   */
  protected boolean isPageFinished;
  /**
   * Becomes true only when the page calls closeLdPageLoading(true), and nothing here resets it;
   * later close requests and delayed error results are then ignored.
   */
  protected boolean isPageDataFinished;
  protected int pageIndex;          // 当前页面的序号
  private String keybackDlFunc;     // 由前端设定的返回键响应
  private boolean statusFontLight;  // 标记状态栏的字体的颜色，true表示使用白色字体
  protected MainActivity mainActivity;
  protected H5View mH5View;
  protected LoadingController myLoadingView;
  /**
   * At most one pending one-shot timer for delayed error handling; clearMyTimer cancels it and
   * sets it back to null.
   */
  private Timer mTimer = null;
  /**
   * Held weakly so the fragment does not keep the delegate alive; it stays null when the activity
   * supplied no delegate.
   */
  private WeakReference<H5InterfaceDelegate> mH5Delegate;

  /**
   * Returns null when no delegate was set or it has been collected; every forwarding bridge method
   * then silently skips the call.
   */
  private H5InterfaceDelegate checkDelegate() {
    return mH5Delegate != null ? mH5Delegate.get() : null;
  }

  /**
   * Operations the host side carries out for the page. The bridge calls them directly on the
   * WebView bridge thread, so an implementation that touches UI must switch threads itself.
   * pageIndex is passed to updateHeaderBtn and closePageLoading so the host can tell which page is
   * calling.
   */
  public interface H5InterfaceDelegate{

    void showProgressBar(String title, boolean isCancelable);

    void closeProgressBar();

    void updateHeaderTitle(String lastTitle);

    void updateHeaderBtn(int index, String content);

    void openNewWin(String siteUrl);

    void openLocal(String siteUrl);

    void selectFromAlbum(String func, int mediaType, boolean buyFlag);

    void selectFromCamera(String func, boolean buyFlag);

    void doMyDlsometh(String content);

    void onekeyLogin();

    void setKeybackFunc(String keybackFunc);

    void setKeybackDlFunc(String dialogFunc);

    void clearKeybackFunc();

    void redirectToHome(String siteUrl);

    void checkVersion(String content);

    void showQrcode(String src);

    void wxLogin(String scope);

    void wxInit(String appId);

    void wxPay(String content);

    void wxShare(String content);

    void qqShare(String content);

    void aliPay(String oid);

    void wxMiniLdPay(String content);

    String getAppInfo();

    String getEffectId();

    void closePageLoading(boolean pass, int pageIdx);
  }

  /**
   * Cancels any pending error timer first, so a delayed failure cannot fire after the overlay is
   * closed. It then stops the overlay with the given result and resumes notice refreshing only on
   * success. It must run on the main thread because it changes views.
   */
  private void closePageLoadingFunc(boolean pass) {
    clearMyTimer();
    if(myLoadingView != null) {
      myLoadingView.stopLoading(pass);
    }
    if(pass) {
      NoticeScheduler.resumeNotice();
    }
  }

  public void clearKeybackDlFunc() {
    keybackDlFunc = null;
  }

  public String getKeybackDlFunc() {
    return keybackDlFunc;
  }

  /**
   * Scales a size from a 375-unit-wide design to the device width, multiplying before dividing to
   * keep precision: with devwidth 1080, 44 becomes 44*1080/375 = 47520/375 = 126 after integer
   * truncation. Zero and negative values are returned unchanged.
   */
  private int getRealPx(int value4x) {
    if(value4x > 0) {
      return value4x * TycApplication.devwidth / 375;
    }
    return value4x;
  }

  /**
   * Builds the inner header the first time only, and only once contentLayout exists; the layout
   * must contain the header, button ids and the "txt" and "num" tags, or the lookups below fail.
   * The flag is set first, so a repeated request returns at once.
   */
  private void initMarketView(String colorStr, int boundH, boolean pullDown) {
    if(!hasInnerHeader && contentLayout != null) {
      hasInnerHeader = true;
      // boundH is in density-independent units: with density 3.0, a boundHeight of 100 gives a
      // 300-pixel fade zone.
      mBoundHeight = (int)(TycApplication.density * boundH);
      myHeaderInner = contentLayout.findViewById(R.id.my_headerInner);
      myHeaderOutter = (View)(myHeaderInner.getParent());
      myHeaderOutter.setVisibility(View.VISIBLE);
      myWhiteColor = getResources().getColor(R.color.main_background);
      // An empty colour, or an API level below M, falls back to the main background colour;
      // otherwise the string is parsed, and the same colour is used as the fallback when parsing
      // fails.
      myHeaderBgColor = TextUtils.isEmpty(colorStr) ? myWhiteColor : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? DataUtils.toColorOrDefault(colorStr, myWhiteColor) : myWhiteColor);
      myHeaderOutter.setBackgroundColor(myHeaderBgColor);
      // The top padding equals the status bar height and is added to the scaled 44-unit height, so
      // the buttons sit below the status bar: with bar 72 and devwidth 1080 the header is 126 + 72
      // = 198 pixels tall.
      myHeaderInner.setPadding(0, TycApplication.barHeight, 0, 0);
      ViewGroup.LayoutParams lpt = myHeaderInner.getLayoutParams();
      lpt.height = getRealPx(44) + TycApplication.barHeight;
      myHeaderInner.setLayoutParams(lpt);
      int conPadding = getRealPx(15);
      View leftBtnFlay = contentLayout.findViewById(R.id.btn_left);
      View rightBtnFlay = contentLayout.findViewById(R.id.btn_right);
      leftBtnFlay.setPadding(conPadding,0, conPadding, 0);
      rightBtnFlay.setPadding(conPadding,0, conPadding, 0);
      int leftMargin = getRealPx(7);
      int txtSz = getRealPx(15);
      View leftBtn = leftBtnFlay.findViewById(R.id.btn_left_img);
      TextView leftBtnTxt = leftBtnFlay.findViewWithTag("txt");
      ImageView leftBtnDotView = leftBtnFlay.findViewWithTag("num");
      View rightBtn = rightBtnFlay.findViewById(R.id.btn_right_img);
      TextView rightBtnTxt = rightBtnFlay.findViewWithTag("txt");
      ImageView rightBtnDotView = rightBtnFlay.findViewWithTag("num");
      RelativeLayout.LayoutParams leftBtnParams = (RelativeLayout.LayoutParams)leftBtn.getLayoutParams();
      leftBtnParams.width = getRealPx(22);
      leftBtn.setLayoutParams(leftBtnParams);
      RelativeLayout.LayoutParams rightBtnParams = (RelativeLayout.LayoutParams)rightBtn.getLayoutParams();
      rightBtnParams.width = getRealPx(20);
      rightBtn.setLayoutParams(rightBtnParams);
      // Dots are 12 design units square; the negative right margin pushes each dot past the edge
      // of its icon, by 7 units on the left button and 5 on the right.
      int dotSize = getRealPx(12);
      RelativeLayout.LayoutParams leftDotParams = (RelativeLayout.LayoutParams) leftBtnDotView.getLayoutParams();
      leftDotParams.width = dotSize;
      leftDotParams.height = dotSize;
      leftDotParams.rightMargin = -getRealPx(7);
      leftDotParams.topMargin = getRealPx(7);
      leftBtnDotView.setLayoutParams(leftDotParams);
      RelativeLayout.LayoutParams rightDotParams = (RelativeLayout.LayoutParams) rightBtnDotView.getLayoutParams();
      rightDotParams.width = dotSize;
      rightDotParams.height = dotSize;
      rightDotParams.rightMargin = -getRealPx(5);
      rightDotParams.topMargin = getRealPx(7);
      rightBtnDotView.setLayoutParams(rightDotParams);
      RelativeLayout.LayoutParams leftTxtParams = (RelativeLayout.LayoutParams) leftBtnTxt.getLayoutParams();
      leftTxtParams.leftMargin = leftMargin;
      RelativeLayout.LayoutParams rightTxtParams = (RelativeLayout.LayoutParams) rightBtnTxt.getLayoutParams();
      rightTxtParams.leftMargin = leftMargin;
      leftBtnTxt.setLayoutParams(leftTxtParams);
      rightBtnTxt.setLayoutParams(rightTxtParams);
      leftBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSz);
      rightBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSz);
      myHeaderLeftDotView = leftBtnDotView;
      myHeaderRightDotView = rightBtnDotView;
      // Tapping a header button hides its dot before telling the page, so the dot stays hidden
      // until syncLdMarketDot shows it again.
      leftBtnFlay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          myHeaderLeftDotView.setVisibility(gone);
          if(mH5View != null) {
            mH5View.loadJavascript(NAME_FUNC + "('" + WHICH_LEFT + "')");
          }
        }
      });
      rightBtnFlay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          myHeaderRightDotView.setVisibility(gone);
          if(mH5View != null) {
            mH5View.loadJavascript(NAME_FUNC + "('" + WHICH_RIGHT + "')");
          }
        }
      });
      if(mH5View != null) {
        // With a native header on top, the web content is no longer laid out full screen.
        mH5View.setFullScreen(false);
        // View.OnScrollChangeListener needs API M, and a positive bound keeps the alpha division
        // below from dividing by zero.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mBoundHeight > 0) {
          mH5View.setWebViewScrollListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldX, int oldY) {
              // Inside the zone the alpha grows linearly: with a 300-pixel bound, scrollY 150
              // gives 255*150/300 = 127. Scrolling back into the zone resets the flag to 1, so the
              // opaque colour is applied again the next time the bound is crossed.
              if(scrollY < mBoundHeight) {
                myHeaderFlag = 1;
                int alp = (int)(255.0f * scrollY / mBoundHeight);
                myHeaderInner.setBackgroundColor(Color.argb(alp, 255, 255, 255));
              }else if(myHeaderFlag < 2){
                myHeaderFlag = 2;
                myHeaderInner.setBackgroundColor(myWhiteColor);
              }
            }
          });
        }
        mH5View.setPullDownEnabled(pullDown);
      }
    }
  }

  private void dismissDialogFunc() {
  }

  private void setPullDownEnabledFunc(boolean pullDown) {
    if(mH5View != null) {
      mH5View.setPullDownEnabled(pullDown);
    }
  }

  /**
   * A flag of 1 shows the pull-down refreshing indicator; any other value hides it.
   */
  private void setRefreshingFunc(int flag) {
    if(mH5View != null) {
      mH5View.setLdPullDownRefreshing(flag == 1);
    }
  }

  public void checkPageCache(boolean force) {
  }

  /**
   * Cancel, purge and null the timer in that order. Exceptions are printed and swallowed so
   * callers, including the timer task itself, carry on.
   */
  private void clearMyTimer() {
    try {
      if(mTimer != null) {
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs loadResultFunc on the main thread, directly when already there and otherwise through
   * runOnUiThread. Nothing happens before onAttach has set mainActivity.
   */
  private void loadResult(final boolean pass) {
    if(mainActivity != null) {
      if(Looper.myLooper() == Looper.getMainLooper()) {
        loadResultFunc(pass);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadResultFunc(pass);
          }
        });
      }
    }
  }

  /**
   * Always stops the refresh indicator. A successful load leaves the overlay up until the page
   * itself calls closeLdPageLoading. A failure closes it as failed, with isPageDataFinished false
   * at that point, unless the page already reported its data ready.
   */
  private void loadResultFunc(boolean pass) {
    isPageFinished = pass;
    setRefreshingFunc(0);
    if(!pass) {
      if(isPageDataFinished) {
        return;
      }
      closePageLoadingFunc(isPageDataFinished);
    }
  }

  /**
   * Re-applies the status bar font colour last chosen by the page; called when the fragment
   * becomes visible again.
   */
  private void checkStatusStyle() {
    if(mainActivity != null) {
      mainActivity.changeStatusBarStyle(statusFontLight);
    }
  }

  /**
   * AuthTask.authV2 blocks until the Alipay flow ends, so it runs on a new thread and its result
   * map is handed to dealAuthResult for delivery on the main thread.
   */
  private void doMyAliLogin(final String authInfo) {
    Runnable authRunnable = new Runnable() {
      @Override
      public void run() {
        AuthTask authTask = new AuthTask(mainActivity);
        Map<String, String> result = authTask.authV2(authInfo, true);
        dealAuthResult(result);
      }
    };
    Thread authThread = new Thread(authRunnable);
    authThread.start();
  }

  /**
   * The result reaches the page through the WebView, so it is moved back to the main thread when
   * it arrives from the auth thread.
   */
  private void dealAuthResult(final Map<String, String> result) {
    if(isMainLooper()) {
      dealAuthResultFunc(result);
    }else{
      mainActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          dealAuthResultFunc(result);
        }
      });
    }
  }

  /**
   * Login counts as successful only when the status is "9000" and the code is "200"; for example
   * status "9000" with code "202" sends authSucc false. The raw status, code and auth code are
   * always sent to the page alongside the flag.
   */
  private void dealAuthResultFunc(Map<String, String> result) {
    AuthResult authResult = new AuthResult(result, true);
    String resultStatus = authResult.getResultStatus();
    String resultCode = authResult.getResultCode();
    boolean authSucc = TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200");
    JSONObject authJson = new JSONObject();
    try {
      authJson.put("authSucc", authSucc);
      authJson.put("resultStatus", resultStatus);
      authJson.put("resultCode", resultCode);
      authJson.put("authCode", authResult.getAuthCode());
      if(mH5View != null) {
        mH5View.loadJavascript(NAME_FUNC + "('alipayLoginResult'," + authJson.toString() + ")");
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  private boolean isMainLooper() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * Schedules a one-shot check one second after a load error and replaces any earlier pending
   * check. If the page has not reported its data ready by then, the load is treated as failed. The
   * task runs on the timer thread, and loadResult moves the result to the main thread.
   */
  private void dealH5ReceivedError() {
    clearMyTimer();
    mTimer = new Timer();
    final TimerTask task = new TimerTask() {
      @Override
      public void run() {
        clearMyTimer();
        if(isPageDataFinished) {
          return;
        }
        loadResult(false);
      }
    };
    mTimer.schedule(task, 1000);
  }

  @Override
  public void tryReload() {
    if(mH5View != null) {
      mH5View.reload();
    }
  }

  public void netStateChanged() {
  }

  /**
   * Runs a script in the page; an empty script or a missing view is ignored.
   */
  public void loadJavascript(String func) {
    if(mH5View != null && !TextUtils.isEmpty(func)) {
      mH5View.loadJavascript(func);
    }
  }

  /**
   * Applies only to pages whose siteUrl starts with "home/market.htm". The JSON may hold color,
   * boundHeight and pullDown; missing keys read as "", 0 and false, so an absent boundHeight
   * disables the scroll fade. Malformed JSON is printed and ignored.
   */
  private void showInnerHeaderFunc(String content) {
    if(!TextUtils.isEmpty(content) && siteUrl != null && siteUrl.startsWith("home/market.htm")) {
      try {
        JSONObject headerJson = new JSONObject(content);
        String colorStr = headerJson.optString("color");
        int boundH = headerJson.optInt("boundHeight");
        boolean pullDown = headerJson.optBoolean("pullDown");
        initMarketView(colorStr, boundH, pullDown);
      }catch(JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Needs the inner header to exist. shopNums above zero shows the left dot and offerNums above
   * zero the right dot; a missing count reads as 0 and hides its dot.
   */
  private void syncLdMarketDotFunc(String content) {
    if(hasInnerHeader && myHeaderOutter != null && !TextUtils.isEmpty(content)) {
      try {
        JSONObject dotJson = new JSONObject(content);
        int shopNums = dotJson.optInt("shopNums");
        int offerNums = dotJson.optInt("offerNums");
        myHeaderLeftDotView.setVisibility(shopNums > 0 ? vis : gone);
        myHeaderRightDotView.setVisibility(offerNums > 0 ? vis : gone);
      }catch(JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * An unparsable colour keeps the current header colour, because the current value is the
   * fallback; unlike initMarketView, this path has no API level check.
   */
  private void switchHeaderBgColorFunc(String colorStr) {
    if(!TextUtils.isEmpty(colorStr) && hasInnerHeader && myHeaderOutter != null) {
      myHeaderBgColor = DataUtils.toColorOrDefault(colorStr, myHeaderBgColor);
      myHeaderOutter.setBackgroundColor(myHeaderBgColor);
    }
  }

  private void showUrlDialogFunc(String custom, int width) {
    if(TextUtils.isEmpty(custom)) {
      return;
    }
    HtmlDialog htmlDialog = new HtmlDialog(mainActivity, dialogListener);
    htmlDialog.showUrl(custom, width);
  }

  /**
   * While MainActivity reports its privacy dialog as showing, the dialog is shown and kept in
   * cacheDialog. Otherwise it is shown only if showIfAllowed agrees, and it is recorded as
   * currentDialog only in that case. Empty content shows nothing.
   */
  private void showDialogFunc(String custom, int dialogType) {
    if(TextUtils.isEmpty(custom)) {
      return;
    }
    if(mainActivity.isPrivacyDlgShow) {
      HtmlDialog htmlDialog = new HtmlDialog(mainActivity, dialogListener);
      htmlDialog.show(custom, dialogType);
      mainActivity.cacheDialog = htmlDialog;
    }else{
      HtmlDialog htmlDialog = new HtmlDialog(mainActivity, dialogListener);
      if(htmlDialog.showIfAllowed(custom, dialogType)) {
        mainActivity.currentDialog = htmlDialog;
      }
    }
  }

  /**
   * Shared by every dialog this fragment opens; the callback string the dialog returns is run in
   * the page as it stands.
   */
  private HtmlDialog.Listener dialogListener = new HtmlDialog.Listener() {
    @Override
    public void onComplete(final String callback) {
      if(mH5View != null) {
        mH5View.loadJavascript(callback);
      }
    }
  };

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast requires the host activity to be a MainActivity; any other host throws
    // ClassCastException here.
    mainActivity = (MainActivity)activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The overlay is shown as soon as the view exists and stays up until closePageLoadingFunc
    // stops it, either from the page or after a load failure.
    contentLayout = inflater.inflate(R.layout.home_layout, container, false);
    mH5View = contentLayout.findViewById(R.id.myH5View);
    View loadingPage = contentLayout.findViewById(R.id.myLoadingPage);
    myLoadingView = new LoadingController(loadingPage, this);
    myLoadingView.show();
    return contentLayout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // 获取H5通信接口代理
    H5InterfaceDelegate delegate = mainActivity.getH5Delegate();
    if(delegate != null) {
      mH5Delegate = new WeakReference<H5InterfaceDelegate>(delegate);
    }

    mH5View.setJsInterface(new H5Interface());
    mH5View.setH5ViewListener(h5ViewListener);
    mH5View.setFullScreen(!hasInnerHeader);
    mainActivity.setH5View(mH5View);
    if(!TextUtils.isEmpty(siteUrl)) {
      mH5View.loadUrl(ApiHost.toFullUrl(siteUrl), false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Hidden fragments get their pause and resume from onHiddenChanged instead, so the page sees
    // one event per visibility change.
    if(!isHidden()) {
      onResumeFunc();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if(!isHidden()) {
      onPauseFunc();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if(myLoadingView != null) {
      myLoadingView.hide();
    }
    Log.i(TAG, "onDestroy:" + this);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Showing the fragment again also restores the page's status bar font choice, which another
    // page may have changed.
    if(hidden) {
      onPauseFunc();
    }else{
      onResumeFunc();
      checkStatusStyle();
    }
  }

  private void onPauseFunc() {
    if(mH5View != null) {
      mH5View.loadJavascript(NAME_FUNC + "('onPause')");
    }
  }

  /**
   * The activity mask follows whether this page registered a back-key dialog function. Notice
   * refreshing resumes only once page data is ready, while the due-check below runs on every
   * resume.
   */
  private void onResumeFunc() {
    if(mH5View != null) {
      if(mainActivity != null) {
        if(TextUtils.isEmpty(keybackDlFunc)) {
          mainActivity.hideMask(false);
        }else{
          mainActivity.showMask(false);
        }
      }
      mH5View.loadJavascript(NAME_FUNC + "('onResume')");
    }
    // 恢复通知刷新定时器的运行
    if(isPageDataFinished) {
      NoticeScheduler.resumeNotice();
    }

    // 再次启动通知刷新定时器
    NoticeScheduler.refreshIfDue();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The value is always true, so every recreation from saved state reaches the exit branch in
    // onViewStateRestored.
    outState.putBoolean("status", true);  // 意在告知重启主页面
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {   // 恢复该fragment时的回调
    super.onViewStateRestored(savedInstanceState);
    if(savedInstanceState != null) {
      if(savedInstanceState.getBoolean("status")) {
        // A restored instance does not rebuild its page; the app exits through the tracker with
        // code 99 instead.
        ActivityTracker.getInstance().exit(99);
      }
    }
  }

  /**
   * Must be called before onActivityCreated for the page to load; a later call affects only the
   * market header prefix check.
   */
  public void setSiteUrl(String url) {
    siteUrl = url;
  }

  public H5View getH5View() {
    return mH5View;
  }

  /**
   * Object exposed to page JavaScript; its annotated methods run on the WebView bridge thread.
   * Methods that touch views or activity UI post to the main thread; the rest forward to the
   * delegate or to static helpers directly. Getters return "" when no delegate is available.
   */
  public class H5Interface {

    @JavascriptInterface
    public void doMyDlsometh(String content) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.doMyDlsometh(content);
      }
    }

    @JavascriptInterface
    public String getLdAppInfo() {
      H5InterfaceDelegate delegate = checkDelegate();
      return delegate != null ? delegate.getAppInfo() : "";
    }

    @JavascriptInterface
    public String getLdEffectId() {
      H5InterfaceDelegate delegate = checkDelegate();
      return delegate != null ? delegate.getEffectId() : "";
    }

    @JavascriptInterface
    public void gotoOpenSetting(final int targetValue) {
      if(isMainLooper()) {
        mainActivity.openSetting(targetValue);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mainActivity.openSetting(targetValue);
          }
        });
      }
    }

    @JavascriptInterface
    public void aliLdPay(String myOid) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.aliPay(myOid);
      }
    }

    @JavascriptInterface
    public void aliLdLogin(final String authInfo) {
      if(isMainLooper()) {
        doMyAliLogin(authInfo);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            doMyAliLogin(authInfo);
          }
        });
      }
    }

    @JavascriptInterface
    public void copyToLdClipboard(final String content) {
      if(isMainLooper()) {
        mainActivity.copyToClipboardFunc(content);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mainActivity.copyToClipboardFunc(content);
          }
        });
      }
    }

    @JavascriptInterface
    public void wxLdLogin(String scope) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.wxLogin(scope);
      }
    }

    @JavascriptInterface
    public void wxLdInit(String appId) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.wxInit(appId);
      }
    }

    @JavascriptInterface
    public void wxLdPay(String content) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.wxPay(content);
      }
    }

    @JavascriptInterface
    public void wxLdShare(String content) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.wxShare(content);
      }
    }

    @JavascriptInterface
    public void updateLdHeaderBtn(final String custom) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.updateHeaderBtn(pageIndex, custom);
      }
    }

    @JavascriptInterface
    public void updateLdHeaderTitle(final String lastTitle) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.updateHeaderTitle(lastTitle);
      }
    }

    @JavascriptInterface
    public void redirectToLdHome(String content) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.redirectToHome(content);
      }
    }

    @JavascriptInterface
    public void onekeyLdLogin() {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.onekeyLogin();
      }
    }

    @JavascriptInterface
    public void checkLdVersion(String url) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.checkVersion(url);
      }
    }

    @JavascriptInterface
    public String checkLdPageResume() {
      // Lets the page ask whether its fragment is currently visible: "hide" or "show".
      return isHidden() ? "hide" : "show";
    }

    @JavascriptInterface
    public void setLdKeybackFunc(String keybackFunc) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.setKeybackFunc(keybackFunc);
      }
    }

    /**
     * The function is stored even while hidden, so onResumeFunc can show the mask later, but it is
     * passed to the delegate only when the page is visible.
     */
    @JavascriptInterface
    public void setLdKeybackDlFunc(String dialogFunc) {
      keybackDlFunc = dialogFunc;
      if(isHidden()) {
        return;
      }
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.setKeybackDlFunc(dialogFunc);
      }
    }

    @JavascriptInterface
    public void clearLdKeybackFunc() {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.clearKeybackFunc();
      }
    }

    @JavascriptInterface
    public void showQrcode(String src) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.showQrcode(src);
      }
    }

    @JavascriptInterface
    public void showRewardAd(final String rewardId) {
      if(!TextUtils.isEmpty(rewardId)) {
        if(isMainLooper()) {
          mainActivity.showRewardAdFunc(rewardId);
        }else{
          mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mainActivity.showRewardAdFunc(rewardId);
            }
          });
        }
      }
    }

    @JavascriptInterface
    public void restartLdApp(String phoneNumber) {
      if(isMainLooper()) {
        ActivityTracker.getInstance().exit(99);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ActivityTracker.getInstance().exit(99);
          }
        });
      }
    }

    @JavascriptInterface
    public void addCalendarEvent(final String content) {
      if(!TextUtils.isEmpty(content)) {
        if(isMainLooper()) {
          mainActivity.addCalendarFunc(content);
        }else{
          mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mainActivity.addCalendarFunc(content);
            }
          });
        }
      }
    }

    @JavascriptInterface
    public void showLdBottomDialog(final String custom, final int dialogType) {
      if(isMainLooper()) {
        showDialogFunc(custom, dialogType);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showDialogFunc(custom, dialogType);
          }
        });
      }
    }

    @JavascriptInterface
    public void openLdAlbum(String func, int mediaType, boolean buyFlag) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.selectFromAlbum(func, mediaType, buyFlag);
      }
    }

    @JavascriptInterface
    public void openLdCamera(String func, boolean buyFlag) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.selectFromCamera(func, buyFlag);
      }
    }

    @JavascriptInterface
    public void playMusic(String musicKey) {
      // Only the "goldAdd" key plays a sound; any other key is ignored.
      if("goldAdd".equals(musicKey)) {
        SoundPlayer.getInstance().play(R.raw.ymb_gold_add);
      }
    }

    @JavascriptInterface
    public void openLdNewWin(String siteUrl) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.openNewWin(siteUrl);
      }
    }

    @JavascriptInterface
    public void openLdLocal(String siteUrl) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.openLocal(siteUrl);
      }
    }

    @JavascriptInterface
    public void openLdOtherApp(final String content) {
      if(isMainLooper()) {
        mainActivity.openOtherApp(content);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mainActivity.openOtherApp(content);
          }
        });
      }
    }

    @JavascriptInterface
    public void qqLdShare(final String content) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.qqShare(content);
      }
    }

    @JavascriptInterface
    public void clearLdNotice(final String mixKeys) {
      NoticeScheduler.clearNotice(mixKeys);
    }

    @JavascriptInterface
    public void modifyLdNoticeFreq(final long spaceTime) {
      // 修改通知刷新频率
      NoticeScheduler.setRefreshFreq(spaceTime);
    }

    @JavascriptInterface
    public void updateUserNotice(final int newNumber) {
      // 修改通知个数
      ActivityTracker.getInstance().updateNotice(newNumber);
    }

    @JavascriptInterface
    public void logoutLd() {
      // 退出登录
      NoticeScheduler.clearNoticeState(TycApplication.getAppContext());
    }

    @JavascriptInterface
    public void loginLd(String phoneNumber) {
      // A null or empty number is sent on as "".
      if(TextUtils.isEmpty(phoneNumber)) {
        phoneNumber = "";
      }
      NoticeScheduler.refreshNoticeFor(TycApplication.getAppContext(), phoneNumber);
    }

    @JavascriptInterface
    public void showLdDialog(final String content) {
      if(isMainLooper()) {
        // Plain page dialogs always use dialog type 2, and custom dialogs below use type 0.
        showDialogFunc(content, 2);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showDialogFunc(content, 2);
          }
        });
      }
    }

    @JavascriptInterface
    public void showLdCustomDialog(final String custom) {
      if(isMainLooper()) {
        showDialogFunc(custom, 0);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showDialogFunc(custom, 0);
          }
        });
      }
    }

    @JavascriptInterface
    public void showLdUrlDialog(final String site, final int size) {
      if(isMainLooper()) {
        showUrlDialogFunc(site, size);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showUrlDialogFunc(site, size);
          }
        });
      }
    }

    @JavascriptInterface
    public void changeLdBarStyle(boolean lightFont) {
      // The choice is kept so checkStatusStyle can re-apply it when the fragment is shown again.
      statusFontLight = lightFont;
      mainActivity.changeStatusBarStyle(lightFont);
    }

    @JavascriptInterface
    public void closeLdPageLoading(final boolean pass) {
      // Once data is reported ready, every later call is ignored. A call with pass false leaves
      // the flag false, so a later call with pass true is still accepted. Both the fragment and
      // the view record success. The delegate hears the current state and pageIndex on the bridge
      // thread, and the overlay is closed on the main thread.
      if(isPageDataFinished) {
        return;
      }
      if(pass) {
        isPageDataFinished = true;
        mH5View.isPageDataFinished = true;
      }
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.closePageLoading(isPageDataFinished, pageIndex);
      }
      if(isMainLooper()) {
        closePageLoadingFunc(pass);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            closePageLoadingFunc(pass);
          }
        });
      }
    }

    @JavascriptInterface
    public void showLdProgressBar(final String title, final boolean isCancelable) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.showProgressBar(title, isCancelable);
      }
    }

    @JavascriptInterface
    public void closeLdProgressBar() {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.closeProgressBar();
      }
    }

    @JavascriptInterface
    public void sendLdSms(final String data){
      mainActivity.sendSmsFunc(data);
    }

    @JavascriptInterface
    public void setLdPullDownEnabled(final boolean pullDown) {
      if(isMainLooper()) {
        setPullDownEnabledFunc(pullDown);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setPullDownEnabledFunc(pullDown);
          }
        });
      }
    }

    @JavascriptInterface
    public void setLdRefreshing(final boolean isShow) {
      if(isMainLooper()) {
        // The boolean is mapped to the 1 or 0 flag that setRefreshingFunc expects.
        setRefreshingFunc(isShow ? 1 : 0);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setRefreshingFunc(isShow ? 1 : 0);
          }
        });
      }
    }

    @JavascriptInterface
    public void showLdKeyboard() {
      mainActivity.showSoftInput(mH5View.getMyWebView());
    }

    @JavascriptInterface
    public void showLdInnerHeader(final String content) {
      if(isMainLooper()) {
        showInnerHeaderFunc(content);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showInnerHeaderFunc(content);
          }
        });
      }
    }

    @JavascriptInterface
    public void showLdSharePic(final String picObj) {
      if(isMainLooper()) {
        mainActivity.showSharePicFunc(picObj);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mainActivity.showSharePicFunc(picObj);
          }
        });
      }
    }

    @JavascriptInterface
    public void syncLdMarketDot(final String content) {
      if(isMainLooper()) {
        syncLdMarketDotFunc(content);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            syncLdMarketDotFunc(content);
          }
        });
      }
    }

    @JavascriptInterface
    public void switchLdHeaderBgColor(final String colorStr) {
      if(isMainLooper()) {
        switchHeaderBgColorFunc(colorStr);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            switchHeaderBgColorFunc(colorStr);
          }
        });
      }
    }

    @JavascriptInterface
    public void resetLdTabbar(final String content) {
      if(isMainLooper()) {
        mainActivity.resetTabbarFunc(content);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mainActivity.resetTabbarFunc(content);
          }
        });
      }
    }

    @JavascriptInterface
    public void syncLdTabbarDot(final String content) {
      mainActivity.syncLdTabbarDotFunc(content);
    }

    @JavascriptInterface
    public void sandLdPay(final String content) {
      if(isMainLooper()) {
        mainActivity.doMySandPay(content);
      }else{
        mainActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mainActivity.doMySandPay(content);
          }
        });
      }
    }

    @JavascriptInterface
    public void wxMiniLdPay(String content) {
      H5InterfaceDelegate delegate = checkDelegate();
      if(delegate != null) {
        delegate.wxMiniLdPay(content);
      }
    }

  }

  private H5View.H5ViewListener h5ViewListener=new H5View.H5ViewListener() {
    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    // A finished load only records success and stops refreshing; the overlay waits for the page's
    // own closeLdPageLoading call.
    @Override
    public void onPageFinished(WebView view, String url) {
      loadResult(true);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Errors are not reported at once; dealH5ReceivedError waits one second so that a page which
      // still reports its data ready is not marked as failed.
      dealH5ReceivedError();
    }

    @Override
    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
      // File chooser requests from the page are handled by the activity; none are forwarded before
      // onAttach.
      if(mainActivity != null) {
        mainActivity.onShowFileChooserFunc(webView, filePathCallback, fileChooserParams);
      }
    }

  };
}
