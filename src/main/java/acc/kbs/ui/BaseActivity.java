/*
 * Base activity for pages driven by a web layer: its public methods take JSON strings and turn
 * them into native actions such as pay, share, login, permission requests, calendar reminders,
 * file picking and opening pages or apps. Results go back through callPageFunc, which is empty
 * here and is meant to be overridden. Payment launches set isWxPaying and thirdBackFlag, and
 * onResume reads them to close the spinner and to ask the page to re-query the payment. One-key
 * login runs startOneKeyLogin, checkOneKeyLogin (a background fetch of LoginConfig),
 * initOneKeyLogin, an auth SDK token, getResultWithToken and dealLoginResult, with an optional
 * tabbar reset that finishes in dealTabbarResetResult. Permission requests keep a single
 * PermissionListener that the system result callbacks answer.
 */
package acc.kbs.ui;

import acc.kbs.app.TycApplication;
import acc.kbs.service.LdOutterService;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.pay.hmpaytypelibrary.base.OnPayResultListener;
import com.pay.hmpaytypelibrary.base.OrderInfo;
import com.pay.hmpaytypelibrary.base.PayUtil;

import java.util.HashMap;
import java.util.Map;

import app.entity.LoginConfig;
import app.entity.LoginTexts;

import money.sokuba.com.R;

import nat.dialog.HtmlDialog;
import nat.dialog.ProgressDialogHelper;
import nat.dialog.TipToast;
import nat.oaid.OaidManager;
import nat.qq.QqHelper;
import nat.share.SharePicHelper;
import app.bridge.ActivityTracker;
import app.bridge.ApiHost;
import app.bridge.AppConstants;
import app.bridge.CalendarHelper;
import app.bridge.ClipboardShareHelper;
import app.bridge.DataUtils;
import app.bridge.HttpClient;
import app.bridge.RequestSigner;
import app.bridge.UpdateManager;
import app.bridge.WebViewGuard;
import nat.wechat.WxHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public non-final methods such as callPageFunc, netStateChanged and doMyWxLogin are hooks that
 * subclasses can override. The base versions do little or nothing.
 */
public class BaseActivity extends Activity {
	/**
	 * Request code for the web file chooser. It must stay distinct from the permission codes at
	 * the bottom of the class and from the 10103 code, because onActivityResult routes results by
	 * these values alone.
	 */
	private static final int h5AlbumRequestCode = 0x168;
	
	/**
	 * Created lazily by showProgressBar and reused. resetBaseParam dismisses it and drops it, so
	 * the next show builds a new one.
	 */
	private ProgressDialogHelper mProgressBar;
	/**
	 * Mirrors whether the spinner is up. Payment paths use it to skip a second show, and
	 * onCloseListener clears it when the dialog closes itself.
	 */
	protected boolean isProgressBarVisible;
	/**
	 * Closed and cleared by resetBaseParam when the activity finishes.
	 */
	public HtmlDialog currentDialog;
	protected boolean isFinished;

	private TipToast tipWarn;
	private TipToast tipSucc;

	protected boolean isHideNavigation = false;
	/**
	 * Value 1 is set only by getResultWithToken. While it holds, dealLoginResult and
	 * dealTabbarResetResult leave the progress dialog alone. quitLoginPage and the failure branch
	 * of dealLoginResult put it back to 0.
	 */
	protected int mLoginType; // 0 初始，1 一键登录，2 微信登录

	private boolean isWelcome;
	protected boolean isFullScreen;
	/**
	 * Guards startOneKeyLogin against running twice at once. Only quitLoginPage and resetBaseParam
	 * clear it, so every exit from the login flow has to pass through quitLoginPage.
	 */
	private boolean isStartOneKeyLogin;
	/**
	 * Set when the token listener sees code 600001. A later token failure shows the fallback
	 * warning only when this flag is true.
	 */
	private boolean isInOneKeyLogin;
	private LoginConfig mOklInfo;
	private PermissionListener mPermissionListener;
	protected boolean statusFontLight;
	/**
	 * Captured from startOneKeyLogin. It hides the back row on the custom auth layout and is
	 * forwarded as fromTabbar by gotoOtherLogin.
	 */
	private boolean reqFromTabbar;
	/**
	 * Value 9 marks an external payment launch. onResume calls queryPayResultSilent only when
	 * TycApplication.queryPayResultSilent is set and this flag is still 9, then resets it to 0.
	 */
	public int thirdBackFlag;
	private String mSdkType;
	private PhoneNumberAuthHelper mAuthHelper;
	/**
	 * True while MainActivity rebuilds the tabbar after a login. The back row and auth click code
	 * 700011 are ignored during that time, so the login page stays up until dealTabbarResetResult
	 * runs.
	 */
	private boolean isInResetTabbarIng;
	/**
	 * Login response held while the tabbar reset is pending. dealTabbarResetResult forwards it to
	 * the page and then clears it.
	 */
	private String myCurrLoginResponse;

	/**
	 * Every shown path writes false here. onResume treats true as "skip closing the spinner once".
	 */
	private boolean isPayingHoldOnce;
	/**
	 * Set when a payment app is launched. The next onResume closes the spinner and clears it, so
	 * returning to this screen ends the wait.
	 */
	public boolean isWxPaying;
	protected boolean isWxLogining;

	/**
	 * Pending WebView file chooser callback. onActivityResultOfH5Album answers it once and nulls
	 * it, and finish drops it.
	 */
	private ValueCallback<Uri[]> mH5FilePathCallback;
	/**
	 * Keeps isProgressBarVisible in step when the dialog closes on its own, for example when it is
	 * cancelled, and not through closeProgressBar.
	 */
	private ProgressDialogHelper.ProgressDialogListener onCloseListener = new ProgressDialogHelper.ProgressDialogListener() {
		@Override
		public void onClose(String msg, int mode) {
			isProgressBarVisible = false;
		}
	};
	private final int sandPayUnionCode =10;

	public void callPageFunc(String func, String params, boolean loginAction) {

	}

	/**
	 * Only acts on full-screen pages from LOLLIPOP up. When called off the main thread it reposts
	 * to the UI thread, because window flags must be changed there.
	 */
	public void changeStatusBarStyle(boolean light) {
		if (isFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isMainLooper()) {
				changeStatusBarStyleFunc(light);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changeStatusBarStyleFunc(light);
					}
				});
			}
		}
	}

	/**
	 * Splits a comma list and maps each token to installed true/false, keyed by the token as
	 * written. For example "weixin,qq,x.y" checks com.tencent.mm, com.tencent.mobileqq and x.y and
	 * returns three keys. Empty tokens are skipped, and an empty input gives {}.
	 */
	public JSONObject checkAppsInstalled(String keys) {
		JSONObject ret = new JSONObject();
		if (!TextUtils.isEmpty(keys)) {
			try {
				String[] pns = keys.split(",");
				for (int i = 0; i < pns.length; i++) {
					String val = pns[i];
					if (!TextUtils.isEmpty(val)) {
						String pn = val.equals("weixin") ? "com.tencent.mm": (val.equals("qq") ? "com.tencent.mobileqq" : val);
						ret.put(val, UpdateManager.isPackageInstalled(pn));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Only the first permission of the group decides whether to request. If it is already granted,
	 * the listener's onSucceed runs synchronously. An unknown code has no permissions, and then
	 * neither callback fires.
	 */
	public void checkPermissionGranted(final int code, PermissionListener listener) {
		String[] permissions = getPermissionsByRequestCode(code);
		if (permissions != null && permissions.length > 0) {
			if (!isGranted(permissions[0])) {
				requestPermissionFunc(permissions, code, listener);
			} else if (listener != null) {
				listener.onSucceed();
			}
		}
	}

	/**
	 * Always clears the visibility flag, even if no dialog was ever created.
	 */
	public void closeProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.dismiss();
		}
		isProgressBarVisible = false;
	}

	public void copyToClipboardFunc(String str) {
		if (!DataUtils.isBlank(str)) {
			ClipboardShareHelper.copyToClipboard(str);
		}
	}

	/**
	 * Called with the outcome of a tabbar reset. On success it ends the login page, keeping the
	 * spinner when mLoginType is 1. The stored response is sent as loginSuccessed on success and
	 * as onResetTabbarResult otherwise. Nothing is sent when no response was stored, as with the
	 * justReset case.
	 */
	public void dealTabbarResetResult(boolean resetSucc) {
		if (resetSucc) {
			if (mLoginType != 1) {
				closeProgressBar();
			}
			quitLoginPage();
		}

		if (!TextUtils.isEmpty(myCurrLoginResponse)) {
			String func = (resetSucc ? "loginSuccessed": "onResetTabbarResult");
			callPageFunc(func, myCurrLoginResponse, true);
		}

		myCurrLoginResponse = null;
		isInResetTabbarIng = false;
	}

	/**
	 * Missing keys fall back to JSONObject defaults, 0 for optInt and "" for optString, before the
	 * extras go to LdOutterService. Malformed JSON is only logged, and no service starts.
	 */
	protected void doMyDlsometh(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				Intent intent = new Intent(this, LdOutterService.class);
				intent.putExtra("id", obj.optInt("id"));
				intent.putExtra("url", obj.optString("url"));
				intent.putExtra("name", obj.optString("name"));
				intent.putExtra("spareType", obj.optInt("spareType"));
				intent.putExtra("packageName", obj.optString("packageName"));
				intent.putExtra("vncode", obj.optInt("vncode"));
				startService(intent);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void doMyQQShare(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			// A return value of 0 from share is treated as failure. It closes any spinner and
			// warns.
			if (QqHelper.getInstance().share(this, toString(), jsonStr) == 0) {
				closeProgressBar();
				showWarningInfo("请检查是否已安装QQ", 1);
			}
		}
	}

	/**
	 * Clears all payment state first, so an early return leaves nothing pending. Each product code
	 * group needs its app installed, checked by package name before launching. Codes other than
	 * 02020004 and 02010005 go to the cashier SDK and set succ. Those two codes leave succ false
	 * and end in the failure branch.
	 */
	public void doMySandPay(String jsonStr){
		isWxPaying = false;
		isPayingHoldOnce = false;
		thirdBackFlag = 0;
		TycApplication.queryPayResultSilent = false;
		boolean succ = false;

		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				String productType = obj.optString("product_code");
				if (("02020004".equals(productType) || "01020004".equals(productType))&&!UpdateManager.isPackageInstalled("com.eg.android.AlipayGphone")) {
					closeProgressBar();
					showWarningInfo("请检查是否已安装支付宝", 1);
					return;
				}
				if (("02010005".equals(productType) || "01010005".equals(productType))&&!UpdateManager.isPackageInstalled("com.tencent.mm")) {
					closeProgressBar();
					showWarningInfo("请检查是否已安装微信", 1);
					return;
				}

				// Marked as paying before the SDK call, so that onResume after the external app
				// returns closes the spinner. thirdBackFlag becomes 9 only for the first product
				// code group, and only then is a silent result query made.
				isWxPaying = true;
				isPayingHoldOnce = false;
				thirdBackFlag = ("02020004".equals(productType)|| "01020004".equals(productType)) ? 9 : 0;
				// Publishes this instance's identity, from toString(), globally so the payment
				// result can be matched to it.
				TycApplication.receFlag = toString();
				if (!isProgressBarVisible) {
					showProgressBar("", true);
				}
				if (!"02020004".equals(productType) && !"02010005".equals(productType)) {
					PayUtil.HmCashierPaySingle(this, jsonStr, new OnPayResultListener() {
						@Override
						public void onError(String msg) {
							isWxPaying = false;
							isPayingHoldOnce = false;
							thirdBackFlag = 0;
							closeProgressBar();
							showWarningInfo("发起支付失败", 1);
						}
						@Override
						public void onSuccess(OrderInfo orderInfo) {
							// For 01010005 the order fields are carried to startSandWxpay inside a
							// LoginTexts used only as a holder: app id to subtitle, product code
							// to title, original id to button, path to protocol, token to slogan,
							// program type to privacy.
							if("01010005".equals(productType)&&orderInfo!=null){
								LoginTexts ltext=new LoginTexts();
								ltext.setSubtitleText(orderInfo.getWxAppId());
								ltext.setTitleText(orderInfo.getProductCode());
								ltext.setButtonText(orderInfo.getGhOriId());
								ltext.setProtocolText(orderInfo.getPathUrl());
								ltext.setSloganText(orderInfo.getTokenId());
								ltext.setPrivacyText(orderInfo.getMiniProgramType());
								startSandWxpay(ltext);
							}
						}
					});
					succ = true;
				}
				if (!succ) {
					isWxPaying = false;
					isPayingHoldOnce = false;
					thirdBackFlag = 0;
					closeProgressBar();
					showWarningInfo("发起支付失败", 1);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The base version only records the login type: 2 when beResume is true and 0 otherwise.
	 * jsonStr is ignored here.
	 */
	public void doMyWxLogin(boolean beResume, String jsonStr) {
		mLoginType = (beResume ? 2 : 0);
	}


	/**
	 * Same state handling as doMyWxPay, but through the mini-program launch. On success
	 * thirdBackFlag is 9, so the next resume asks the page to re-query.
	 */
	public void doMyWxMiniLdPay(String jsonStr) {
		TycApplication.queryPayResultSilent = false;
		boolean succ = WxHelper.getInstance().miniProgramPay(jsonStr, toString());
		if (!succ) {
			isWxPaying = false;
			isPayingHoldOnce = false;
			thirdBackFlag = 0;
			closeProgressBar();
			showWarningInfo("请检查是否安装微信", 1);
		} else {
			isWxPaying = true;
			isPayingHoldOnce = false;
			thirdBackFlag = 9;
			if (!isProgressBarVisible) {
				showProgressBar("", true);
			}
		}
	}

	/**
	 * A false return from WxHelper means nothing was launched, so all payment flags are reset and
	 * a warning shows. On success the flags set up the resume handling and the spinner is shown
	 * only if it is not already up.
	 */
	public void doMyWxPay(String jsonStr) {
		TycApplication.queryPayResultSilent = false;
		boolean succ = WxHelper.getInstance().pay(jsonStr, toString());
		if (!succ) {
			isWxPaying = false;
			isPayingHoldOnce = false;
			thirdBackFlag = 0;
			closeProgressBar();
			showWarningInfo("请检查是否安装微信", 1);
		} else {
			isWxPaying = true;
			isPayingHoldOnce = false;
			thirdBackFlag = 9;
			if (!isProgressBarVisible) {
				showProgressBar("", true);
			}
		}
	}

	/**
	 * A non-zero share result counts as success and needs no action. On failure the spinner and
	 * the paying flag are cleared.
	 */
	public void doMyWxShare(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			boolean succ = (WxHelper.getInstance().share(this, toString(), jsonStr) != 0);
			if (succ) {
			} else {
				isWxPaying = false;
				closeProgressBar();
				showWarningInfo("请检查是否已安装微信", 1);
			}
		}
	}

	/**
	 * After super.finish, resetBaseParam closes dialogs and tears down any auth page, so no UI or
	 * SDK listener outlives the activity.
	 */
	@Override
	public void finish() {
		super.finish();
		if (mH5FilePathCallback != null) {
			mH5FilePathCallback = null;
		}
		resetBaseParam();
	}

	/**
	 * @param mode           true：白字 false：黑字
	 * @param statusTrans    是否状态栏 透明
	 * @param isWelcomePage  欢迎页
	 */
	public void fullScreenMyPage(boolean mode, boolean statusTrans, boolean isWelcomePage) {
		fullScreenMyPage(mode, statusTrans, isWelcomePage, false);
	}

	/**
	 * Saves the style flags so that onWindowFocusChanged and changeStatusBarStyle can reapply
	 * them. The navigation bar is made transparent only when both statusTrans and hideNavigation
	 * are true.
	 */
	public void fullScreenMyPage(boolean mode, boolean statusTrans, boolean isWelcomePage, boolean hideNavigation) {
		isWelcome = isWelcomePage;
		isHideNavigation = hideNavigation;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusFontLight = mode;
			isFullScreen = true;
			fullScreenMyPageFunc(mode);
			if (statusTrans) {
				getWindow().setStatusBarColor(Color.TRANSPARENT);
				if (isHideNavigation) {
					getWindow().setNavigationBarColor(Color.TRANSPARENT);
				}
			}
		}
	}

	/**
	 * Scales a design value, then converts it to dp. For example, with devwidth 750 and density 2,
	 * 44 becomes 88px and then 44dp.
	 */
	public int getRealDp(int val) {
		return px2dp(getRealPx(val));
	}

	public int getRealPx(int val) {
		// Scales a value from a 375-wide design to the device width with integer math. For
		// example, devwidth 1080 turns 44 into 44*1080/375 = 126. Zero and negative values pass
		// through unscaled.
		return val > 0 ? val * TycApplication.devwidth / 375 : val;
	}

	/**
	 * The POST runs on a worker thread and the result is handed back to the UI thread for
	 * dealLoginResult, because it touches dialogs and pages. An empty appid is left out of the
	 * parameters.
	 */
	public void getWxloginResultWithCode(final String code, final String appid) {
		showProgressBar("登录中...", true);
		isWxLogining = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiHost.getBaseUrl() + "bind/wx.do?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
				url += "&pkg=" + TycApplication.packageName;
				url += RequestSigner.buildQueryString();
				url += "&sdkint=" + Build.VERSION.SDK_INT;

				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("code", code);
				if (!TextUtils.isEmpty(appid)) {
					parameters.put("wxappid", appid);
				}

				isWxLogining = false;
				final String result = HttpClient.httpPost(url, parameters);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dealLoginResult(result);
					}
				});
			}
		}).start();
	}

	public void hideSoftInput(View view) {
		if (view != null) {
			try {
				InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding is skipped when the input method is not active. Any exception is
				// swallowed.
				if (inputManager.isActive()) {
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Before M, permissions are granted at install, so this counts as granted.
	 */
	public boolean isGranted(String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isHideNavigation() {
		return isHideNavigation;
	}

	public boolean isMainLooper() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public void netStateChanged() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The QQ request code is handled first, so it never reaches the permission or chooser
		// branches.
		if (requestCode == 10103) {
			// 交由 QQ 处理
			QqHelper.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == BaseActivity.phoneRequestCode || requestCode == BaseActivity.storageRequestCode || requestCode == BaseActivity.cameraRequestCode || requestCode == BaseActivity.saveToAlbumRequestCode) {
			// Return from the settings page. Only the first permission of the group is rechecked.
			// calendarRequestCode is not in this list, so a calendar listener is not notified on
			// return from settings.
			if (isGranted(requestCode)) {
				onSucceed(requestCode);
			}
		} else if (requestCode == h5AlbumRequestCode) {
			onActivityResultOfH5Album(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Drops the listener so that a late permission result cannot call into a destroyed page.
		mPermissionListener = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		OaidManager.getInstance().setOaid("");

	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Once the calendar permission has been asked, its first-request flag is stored as false,
		// which switches openSetting and addCalendarFunc to their not-first behaviour. An empty
		// grantResults, as in an interrupted request, counts as failure.
		if (requestCode == BaseActivity.phoneRequestCode || requestCode == BaseActivity.storageRequestCode || requestCode == BaseActivity.cameraRequestCode || requestCode == BaseActivity.saveToAlbumRequestCode || requestCode == BaseActivity.calendarRequestCode) {
			if (requestCode == BaseActivity.calendarRequestCode) {
				modifyFirstReqPermission("calendarRequest");
			}
			if (!hasAllPermissionsGranted(grantResults)) {
				onFailed(permissions, requestCode);
			} else {
				onSucceed(requestCode);
			}
		}
	}

	/**
	 * ActivityTracker gets this instance on every resume, so the most recently resumed page is the
	 * tracked one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.setCurrentActivity(this);
		// Coming back from an external payment or share app ends the wait, unless isPayingHoldOnce
		// was set.
		if (isWxPaying && !isPayingHoldOnce) {
			isWxPaying = false;
			closeProgressBar();
		}
		isPayingHoldOnce = false;
		// The global flag is consumed even when thirdBackFlag is not 9, so a stale request cannot
		// fire on a later resume.
		if (TycApplication.queryPayResultSilent) {
			TycApplication.queryPayResultSilent = false;
			if (thirdBackFlag == 9) {
				thirdBackFlag = 0;
				callPageFunc("queryPayResultSilent", "", false);
			}
		}
		// A pending push opens its page once the app has started. showPushAct clears the push
		// state.
		if (TycApplication.isPush && TycApplication.is_start) {
			showPushAct();
		}
		WebViewGuard.check();

		OaidManager.getInstance().fetchOaid("");
	}

	public void onShowFileChooserFunc(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		mH5FilePathCallback = valueCallback;
		String imageType = "image/*";
		String[] acceptTypes = fileChooserParams.getAcceptTypes();
		if (acceptTypes != null && acceptTypes.length > 0) {
			imageType = acceptTypes[0];
		}
		Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
		chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
		chooserIntent.setType(imageType);
		startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), h5AlbumRequestCode);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the saved full-screen flags when focus returns, because the system can reset
		// them, for example after a dialog closes.
		if (hasFocus && isFullScreen) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				fullScreenMyPageFunc(statusFontLight);
			}
		}
	}

	/**
	 * isOutApp hands the url to any app that handles ACTION_VIEW. Otherwise the url opens in the
	 * landscape or portrait H5 activity, with receFlag set to this instance's toString(). A
	 * missing url does nothing, and parse errors are only logged.
	 */
	public void openNewPageFunc(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				String url = obj.optString("url");
				boolean showHeader = obj.optBoolean("showHeader", true);
				boolean pullDownEnabled = obj.optBoolean("pullDownEnabled", false);
				boolean isOut = obj.optBoolean("isOut", false);
				boolean fromTabbar = obj.optBoolean("fromTabbar", false);
				boolean isLandscape = obj.optBoolean("isLandscape", false);

				if (!TextUtils.isEmpty(url)) {
					if (obj.optBoolean("isOutApp", false)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} else {
						Class c = isLandscape ? YmbLandscapeH5Activity.class : YmbH5Activity.class;
						Intent intent = new Intent(this, c);
						intent.putExtra("url", url);
						intent.putExtra("showHeader", showHeader);
						intent.putExtra("receFlag", toString());
						intent.putExtra("title", obj.optString("title", ""));
						intent.putExtra("pullDownEnabled", pullDownEnabled);
						intent.putExtra("isOut", isOut);
						intent.putExtra("btnMode", obj.optInt("btnMode", 0));
						intent.putExtra("titleMode", obj.optInt("titleMode", 0));
						intent.putExtra("fromTabbar", fromTabbar);
						intent.putExtra("syncLogin", obj.optBoolean("syncLogin", false));
						startActivity(intent);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void openOtherApp(String jsonStr) {
		if (DataUtils.isBlank(jsonStr)) {
			return;
		}
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj == null) {
			return;
		}
		String tips = obj.optString("tips");
		String pkg = obj.optString("pkg");
		// Short keys map to package names the same way as in checkAppsInstalled.
		// getLaunchIntentForPackage gives null when no launchable app exists, and the optional
		// tips text is then shown.
		pkg = "weixin".equals(pkg) ? "com.tencent.mm" : ("qq".equals(pkg) ? "com.tencent.mobileqq" : pkg);
		if (!DataUtils.isBlank(pkg)) {
			try {
				Intent navIntent = this.getPackageManager().getLaunchIntentForPackage(pkg);
				if (navIntent != null) {
					startActivity(navIntent);
				} else if (!TextUtils.isEmpty(tips)) {
					showWarningInfo(tips, 1);
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Only code 3, the calendar, is handled. The first time, a normal permission request is made.
	 * After the first request has been recorded, the app's system settings page opens.
	 */
	public void openSetting(int code) {
		if (code == 3) {
			if (isFirstReqPermission("calendarRequest")) {
				checkPermissionGranted(BaseActivity.calendarRequestCode, new PermissionListener() {
					@Override
					public void onFailed() {
					}
					@Override
					public void onSucceed() {
					}
				});
			} else {
				openSettingByRequestCode(BaseActivity.calendarRequestCode);
			}
		}
	}

	/**
	 * Returns every flag to its initial value and closes the progress dialog, toasts, the auth
	 * page and currentDialog. The toasts and progress dialog are recreated lazily on next use.
	 */
	protected void resetBaseParam() {
		closeProgressBar();
		mProgressBar = null;
		tipWarn = null;
		tipSucc = null;

		thirdBackFlag = 0;
		isPayingHoldOnce = false;
		isWxPaying = false;
		isWxLogining = false;
		mPermissionListener = null;
		isProgressBarVisible = false;
		isFinished = false;

		mSdkType = null;
		quitLoginPage();
		mLoginType = 0;
		mOklInfo = null;
		isStartOneKeyLogin = false;
		isInOneKeyLogin = false;
		reqFromTabbar = false;
		isInResetTabbarIng = false;
		myCurrLoginResponse = null;

		if (currentDialog != null) {
			currentDialog.close();
			currentDialog = null;
		}
	}

	/**
	 * jsonStr 中的 justReset 表示是否仅重置tabbar
	 */
	public void resetTabbarFunc(String jsonStr) {
		// With a non-empty menus array and a live MainActivity, the reset is delegated and
		// dealTabbarResetResult later reads myCurrLoginResponse. When justReset is true nothing is
		// stored, so no page callback follows. Every other case stores "{}" and reports failure at
		// once, which sends onResetTabbarResult with {}.
		JSONObject obj = DataUtils.parseJson(jsonStr);
		if (obj != null) {
			JSONArray menus = obj.optJSONArray("menus");
			if (menus != null && menus.length() > 0) {
				MainActivity mainAct = ActivityTracker.mainActivity;
				if (mainAct != null && !mainAct.isFinished) {
					myCurrLoginResponse = (obj.optBoolean("justReset") ? null : jsonStr);
					mainAct.resetTabbar(menus, toString(), false);
					return;
				}
			}
		}
		myCurrLoginResponse = "{}";
		dealTabbarResetResult(false);
	}

	public void sendSmsFunc(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				String sms = obj.optString("tel"); //号码
				String body = obj.optString("content");
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SENDTO);
				// optString never yields null, so this guard has no effect on the result. An empty
				// number gives "smsto:", which leaves the recipient empty.
				sms = (sms == null ? "" : sms);
				shareIntent.setData(Uri.parse("smsto:" + sms));
				shareIntent.putExtra("sms_body", body);
				startActivity(shareIntent);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showProgressBar(String title) {
		showProgressBar(title, false);
	}

	/**
	 * Each call shows the dialog again with the title, and null or empty becomes "". isCancelable
	 * lets the user dismiss it, which onCloseListener reports.
	 */
	public void showProgressBar(String title, boolean isCancelable) {
		if (mProgressBar == null) {
			mProgressBar = new ProgressDialogHelper(this, onCloseListener);
		}
		title = (TextUtils.isEmpty(title) ? "" : title) ;
		mProgressBar.show("", title, isCancelable);
		isProgressBarVisible = true;
	}

	/**
	 * The reward request JSON goes to LdRewardActivity unchanged, together with this instance's
	 * identity.
	 */
	public void showRewardAdFunc(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			Intent intent = new Intent(this, LdRewardActivity.class);
			intent.putExtra("receFlag", toString());
			intent.putExtra("rewardAdReq", jsonStr);
			startActivity(intent);
		}
	}

	public void showSharePicFunc(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			// Through P, saving to the album goes through the storage permission, and the sharer
			// opens only after a grant. Newer versions show it directly.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				checkPermissionGranted(saveToAlbumRequestCode, new PermissionListener() {
					@Override
					public void onFailed() {
					}
					@Override
					public void onSucceed() {
						SharePicHelper.show(BaseActivity.this, jsonStr);
					}
				});
			} else {
				SharePicHelper.show(this, jsonStr);
			}
		}
	}

	public void showSoftInput(final View view) {
		if (view != null) {
			try {
				// Posted to the UI thread because focus and the input method can only be touched
				// there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (view != null) {
							InputMethodManager inputManager = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							view.requestFocus();
							inputManager.showSoftInput(view, 0);
						}
					}
				});
			}
			catch (Exception e) {
			}
		}
	}

	public void showSuccessInfo(String text, int duration) {
		if (tipSucc == null) {
			tipSucc = new TipToast(this, 2);
		}
		try {
			tipSucc.showTip(text, duration);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showWarningInfo(String text, int duration) {
		if (tipWarn == null) {
			tipWarn = new TipToast(this, 0);
		}
		try {
			tipWarn.showTip(text, duration);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only once until quitLoginPage clears isStartOneKeyLogin. The tabbar and one-key flags
	 * are reset before the flow starts on the UI thread.
	 */
	public void startOneKeyLogin(boolean fromtab) {
		if (isStartOneKeyLogin) {
			return;
		}

		isStartOneKeyLogin = true;
		reqFromTabbar = fromtab;
		isInResetTabbarIng = false;
		isInOneKeyLogin = false;
		if (isMainLooper()) {
			oneKeyLoginFunc();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					oneKeyLoginFunc();
				}
			});
		}
	}

	/**
	 * A local broadcast, so only receivers in this process get the tabbar dot update.
	 */
	public void syncLdTabbarDotFunc(String jsonStr) {
		Intent intent = new Intent(AppConstants.actionSyncTabbarDot);
		intent.putExtra("param", jsonStr);
		LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Works out what the flags would be for the requested text colour and rebuilds the window only
	 * if they differ. For example, dark text shown (LIGHT_STATUS_BAR set) with light=true drops
	 * that flag, adds LAYOUT_STABLE and reapplies through fullScreenMyPage. The stored welcome and
	 * navigation choices are kept.
	 */
	private void changeStatusBarStyleFunc(boolean light) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int oldUiFlags = decorView.getSystemUiVisibility();
			int newUiFlags = oldUiFlags;
			if (light) {
				newUiFlags = (newUiFlags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)) | View.SYSTEM_UI_FLAG_LAYOUT_STABLE; // 白色字体
			} else {
				newUiFlags = (newUiFlags & (~View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 黑色字体
			}
			if (newUiFlags != oldUiFlags) {
				fullScreenMyPage(light, false, isWelcome, isHideNavigation);
			}
		}
	}

	/**
	 * The config is fetched and parsed off the main thread, and the decision runs on the UI
	 * thread. Falling back to the general login page needs a null config, a blank authSecret or
	 * any sdkType other than "aliyun".
	 */
	private void checkOneKeyLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiHost.getBaseUrl() + "bind/getOneKeyInfo.do?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
				url += "&pkg=" + TycApplication.packageName;
				url += RequestSigner.buildQueryString();
				url += "&sdkint=" + Build.VERSION.SDK_INT;
				// prv_sign is added, URL-encoded, only when the application holds one.
				url += (TextUtils.isEmpty(TycApplication.prvSign) ? "" : "&prv_sign=" + DataUtils.urlEncode(TycApplication.prvSign));
				url += "&sdkType=aliyun";
				final String result = HttpClient.httpGet(url);

				final LoginConfig okl = LoginConfig.fromJson(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (okl == null || DataUtils.isBlank(okl.getAuthSecret()) || !isAllowSdkType(okl.getSdkType())) {
							closeProgressBar();
							gotoOtherLogin("");
						} else {
							initOneKeyLogin(okl);
						}
					}
				});
			}
		}).start();
	}

	private void configAliyunAuthPage(final LoginConfig okl) {
		// Click codes from the auth page. 700000 always quits, 700011 quits unless a tabbar reset
		// is pending, 700001 goes to the phone-code page, and 700002 warns only when isChecked is
		// false. The warning text is the server's agreeTips, or a default.
		mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
			@Override
			public void onClick(String code, Context context, String jsonObj) {
				JSONObject obj = null;
				try {
					// An empty payload gives null and unparsable JSON gives an empty object. The
					// 700002 branch reads obj, so a null here would fail there.
					obj = (TextUtils.isEmpty(jsonObj) ? null : new JSONObject(jsonObj));
				}
				catch (JSONException e) {
					obj = new JSONObject();
				}
				// 授权页控件点击事件码
				switch (code) {
					case "700011": {
						if (isInResetTabbarIng) {
							break;
						}
						quitLoginPage();
						break;
					}
					case "700000": {
						quitLoginPage();
						break;
					}
					case "700001": {
						gotoOtherLogin("home/loginTel.htm?pgFlag=3");
						break;
					}
					case "700002": {
						if (obj.optBoolean("isChecked")) {
							break;
						}
						String msg = (mOklInfo == null || TextUtils.isEmpty(mOklInfo.getAgreeTips()) ? "请先点击同意协议" : mOklInfo.getAgreeTips());
						showWarningInfo(msg, 1);
						break;
					}
				}
			}
		});

		// Clears earlier registrations so that a repeat login does not stack old layouts or views.
		mAuthHelper.removeAuthRegisterXmlConfig();
		mAuthHelper.removeAuthRegisterViewConfig();

		final int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		int logoWidth = TycApplication.devwidth * 469 / 750;
		int statusBarHeight = TycApplication.barHeight;
		final int headerHPx = getRealPx(44);
		int logoHeight = getRealPx(125);
		final int sloganTopPx = getRealPx(15);
		final int sloganBottomPx = getRealPx(12);
		int logoTotalHeight = logoHeight + sloganTopPx + sloganBottomPx;
		int devheight = TycApplication.devheight;
		int offC = getRealPx(17);
		final int leftMarginPx = getRealPx(15);
		int leftMarginDp = px2dp(leftMarginPx);
		// All offsets are px in the 375-wide design, scaled. offY stretches the vertical gaps by
		// the height left over. For example, with devwidth 375, devheight 812 and barHeight 44:
		// offY=(812-44-152-286)/325≈1.015, mainTop=108, telTitle=154, logo=183, slogan=228,
		// loginBtn=293, otherTel=353, otherOpt=479 and protocol=628. Short screens make offY
		// negative, and getRealPx passes negatives through unscaled.
		double unitHeight = getRealPx(325);
		// 剩余可用高度相对设计稿的比例
		double offY = (TycApplication.devheight - statusBarHeight - logoTotalHeight - getRealPx(286)) / unitHeight;
		final int mainTopPx = logoTotalHeight - headerHPx;
		final int telTitleTopPx = mainTopPx + getRealPx((int) Math.round(45.0 * offY));
		double gapY = 15.0 * offY;
		int logoOffY = getRealPx((int) (Math.round(gapY) + 14L)) + telTitleTopPx;
		int sloganOffY = getRealPx((int) (Math.round(gapY) + 30L)) + logoOffY;
		int loginBtnOffY = getRealPx((int) (Math.round(50.0 * offY) + 14L)) + sloganOffY;
		final int otherTelBtnTopPx = getRealPx(60) + loginBtnOffY;
		long btnGap = Math.round(75.0 * offY);
		final int otherOptTopPx = otherTelBtnTopPx + getRealPx((int) (btnGap + 50L));
		int protocolOffY = otherOptTopPx + getRealPx((int) (Math.round(offY * 60.0) + 88L));

		// logo, slogan and login button move up by getRealPx(17) when it is positive. For example,
		// 183, 228 and 293 become 166, 211 and 276 at devwidth 375.
		if (offC > 0) {
			logoOffY -= offC;
			sloganOffY -= offC;
			loginBtnOffY -= offC;
		}

		final Resources resources = this.getResources();

		final int grayColor = Color.parseColor("#999999");
		final Context mContext = this.getApplicationContext();
		mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
				.setLayout(R.layout.ld_onekey_login, new AbstractPnsViewDelegate() {
					@Override
					public void onViewCreated(View contentView) {
						RelativeLayout.LayoutParams rlp;
						LinearLayout.LayoutParams llp;
						ViewGroup.LayoutParams lp;
						LinearLayout linearLayout;

						// Looks views up through the activity's findViewById and not through
						// contentView, so the ids must resolve in the window that shows the auth
						// layout.
						final View headInner = findViewById(R.id.my_headerInner);
						rlp = (RelativeLayout.LayoutParams) headInner.getLayoutParams();
						rlp.height = headerHPx;
						headInner.setLayoutParams(rlp);

						View btnBack = findViewById(R.id.btn_back);
						lp = btnBack.getLayoutParams();
						lp.width = getRealPx(18);
						btnBack.setLayoutParams(lp);

						final int mw = getRealPx(15);
						linearLayout = (LinearLayout) findViewById(R.id.onekey_back);
						// From the tabbar the back row is INVISIBLE and not GONE, so the header
						// keeps its layout.
						if (reqFromTabbar) {
							linearLayout.setVisibility(View.INVISIBLE);
						} else {
							linearLayout.setVisibility(View.VISIBLE);
						}
						linearLayout.setPadding(mw, 0, mw, 0);
						linearLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isInResetTabbarIng) {
									return;
								}
								quitLoginPage();
							}
						});

						TextView headerTitle = (TextView) findViewById(R.id.my_header_title);
						headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(16));

						ImageView sloganImg = (ImageView) findViewById(R.id.onekey_log_slogan);
						rlp = (RelativeLayout.LayoutParams) sloganImg.getLayoutParams();
						final int sloganMarginLeft = getRealPx(20);
						final int sloganImgRes;
						final int sloganWidth;
						final double sloganRatio;
						// The ratios equal 125/328 and 125/335, so either slogan image comes out
						// about getRealPx(125) tall, matching logoHeight. At devwidth 375 that is
						// about 125px.
						if (okl.getSloganVer() == 1) {
							sloganImgRes = R.drawable.onekey_slogan_b;
							sloganWidth = getRealPx(328);
							sloganRatio = 0.38109756097560976;
						} else {
							sloganImgRes = R.drawable.onekey_slogan_a;
							sloganWidth = getRealPx(335);
							sloganRatio = 0.373134328358209;
						}
						final int sloganHeight = (int) (sloganWidth * sloganRatio);
						rlp.topMargin = sloganTopPx;
						rlp.leftMargin = sloganMarginLeft;
						rlp.width = sloganWidth;
						rlp.height = sloganHeight;
						sloganImg.setLayoutParams(rlp);
						sloganImg.setImageResource(sloganImgRes);

						final GradientDrawable background = new GradientDrawable();
						background.setShape(GradientDrawable.RECTANGLE);
						background.setCornerRadius(getRealPx(30));
						background.setColor(resources.getColor(R.color.main_background));//内部填充颜色

						RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.onekey_main);
						mainLayout.setPadding(leftMarginPx, 0, leftMarginPx, leftMarginPx);
						mainLayout.setBackground(background);
						rlp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
						rlp.topMargin = sloganBottomPx;
						rlp.leftMargin = rlp.rightMargin = rlp.bottomMargin = leftMarginPx;
						mainLayout.setLayoutParams(rlp);

						TextView telTitle = (TextView) findViewById(R.id.onekey_tel_title);
						rlp = (RelativeLayout.LayoutParams) telTitle.getLayoutParams();
						// The absolute offsets computed above are turned into margins measured
						// from mainTopPx.
						rlp.topMargin = telTitleTopPx - mainTopPx;
						telTitle.setLayoutParams(rlp);
						telTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(14));

						TextView switchBtn = (TextView) findViewById(R.id.onekey_switch_tel);
						rlp = (RelativeLayout.LayoutParams) switchBtn.getLayoutParams();
						rlp.topMargin = otherTelBtnTopPx - mainTopPx;
						rlp.height = getRealPx(50);
						rlp.width = getRealPx(315);
						switchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(18));
						switchBtn.setLayoutParams(rlp);
						switchBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoOtherLogin("home/loginTel.htm?pgFlag=3");
							}
						});

						final LinearLayout otherOpt = (LinearLayout) findViewById(R.id.onekey_other_opt);
						rlp = (RelativeLayout.LayoutParams) otherOpt.getLayoutParams();
						rlp.topMargin = otherOptTopPx - mainTopPx;
						otherOpt.setLayoutParams(rlp);
						TextView textOpt = (TextView) findViewById(R.id.onekey_switch_txt);
						textOpt.setText("其他登录方式");
						textOpt.setTextColor(grayColor);
						textOpt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(13));

						LinearLayout logOptionsLayout = (LinearLayout) findViewById(R.id.onekey_log_options);
						String loginOptions = okl.getLoginOptions();
						int optionNum = 0;
						if (!TextUtils.isEmpty(loginOptions)) {
							// Only "weixin" and "account" get an icon, and other tokens are
							// skipped. The left gap keys on the position in the raw list, so
							// "x,weixin" still gives the first icon a 30-unit margin.
							String[] optionsArr = loginOptions.split(",");
							for (int i = 0; i < optionsArr.length; i++) {
								final String option = optionsArr[i];
								if (option.equals("weixin") || option.equals("account")) {
									optionNum++;
									final LinearLayout optionLayout = new LinearLayout(mContext);
									optionLayout.setOrientation(LinearLayout.VERTICAL);
									llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									if (i > 0) {
										llp.leftMargin = getRealPx(30);
									}
									llp.topMargin = getRealPx(15);
									optionLayout.setLayoutParams(llp);
									optionLayout.setTag(option);

									final ImageView img = new ImageView(mContext);
									int iconRes = (option.equals("weixin") ? R.drawable.onekey_weixin : R.drawable.onekey_account);
									img.setImageResource(iconRes);
									img.setScaleType(ImageView.ScaleType.FIT_CENTER);
									LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(getRealPx(40), getRealPx(40));
									imgLayoutParams.gravity  = Gravity.CENTER_HORIZONTAL;
									img.setLayoutParams(imgLayoutParams);

									final TextView textView = new TextView(mContext);
									LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									textLayoutParams.topMargin = getRealPx(5);
									textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
									textView.setLayoutParams(textLayoutParams);
									textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(13));
									textView.setText((option.equals("weixin") ? "微信登录" : "账号登录"));
									textView.setTextColor(Color.parseColor("#333333"));

									optionLayout.addView(img);
									optionLayout.addView(textView);
									logOptionsLayout.addView(optionLayout);
									optionLayout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The tag set on the option decides the action. The
											// weixin branch reads mOklInfo, which initOneKeyLogin
											// set before this layout existed.
											if ("weixin".equals(v.getTag())) {
												doMyWxLogin(true, mOklInfo.getWxAppid());
											} else {
												gotoOtherLogin("home/loginAccount.htm?pgFlag=3");
											}
										}
									});
								}
							}
						}
						// With no recognised option, the whole options row is removed from layout.
						if (optionNum == 0) {
							logOptionsLayout.setVisibility(View.GONE);
						}
					}
				}).build());

		String currCarrier = mAuthHelper.getCurrentCarrierName();
		// Any carrier code other than the two checked falls to the third slogan.
		String slogan = "CMCC".equals(currCarrier) ? "中国移动" : ("CUCC".equals(currCarrier) ? "中国联通" : "中国电信");
		int statuscolor = resources.getColor(R.color.ld_onekey_status_color);

		//下面是运营商授权页面的参数设置
		boolean agreeDef = okl.isAgreeDef();
		String miPreStr = "登录即同意";
		if (!TextUtils.isEmpty(okl.getPrivacyBefore())) {
			miPreStr = okl.getPrivacyBefore();
		}
		int pcolor = grayColor;
		if (!TextUtils.isEmpty(okl.getPrivacyColor())) {
			pcolor = DataUtils.toColorOrDefault(okl.getPrivacyColor(), grayColor);
		}
		int privacyMargin = leftMarginDp * 2;
		AuthUIConfig.Builder authUIBuilder = new AuthUIConfig.Builder()
				.setAppPrivacyOne("《用户协议》", ApiHost.toFullUrl(okl.getProtocolUrl()))
				.setAppPrivacyTwo("《隐私政策》", ApiHost.toFullUrl(okl.getPrivacyUrl()))
				.setPrivacyBefore(miPreStr)
				.setPrivacyMargin(privacyMargin) //设置隐私条款边距
				.setProtocolGravity(Gravity.LEFT)
				.setAppPrivacyColor(pcolor, pcolor)
				.setPrivacyOffsetY(px2dp(protocolOffY))
				.setProtocolLayoutGravity(Gravity.LEFT)//隐私条款设置文字居左
				.setPrivacyTextSizeDp(getRealDp(13))
				.setVendorPrivacyPrefix("《")
				.setVendorPrivacySuffix("》")
				.setPackageName(TycApplication.packageName)
				.setProtocolAction(TycApplication.packageName + ".protocolWeb")
				.setLogBtnToastHidden(true) // 未勾选隐私条款时不显示toast
				.setLightColor(true)
				.setNavReturnImgPath("ld_back_black")
				.setBottomNavColor(Color.WHITE)
				.setNavHidden(true)
				.setNavColor(Color.parseColor("#ff4466"))
				.setNavReturnHidden(true)
				.setStatusBarColor(statuscolor)
				.setNavReturnImgHeight(getRealDp(16))
				.setNavReturnImgWidth(getRealDp(10))
				.setNavReturnScaleType(ImageView.ScaleType.FIT_CENTER)
				.setWebNavTextSizeDp(getRealDp(16))
				.setWebNavTextColor(Color.parseColor("#333333"))
				.setWebViewStatusBarColor(statuscolor)
				.setWebNavColor(Color.WHITE)
				.setWebNavReturnImgPath("back_black")
				.setSloganTextColor(grayColor)
				.setSloganTextSizeDp(getRealDp(14))
				.setSloganText(slogan + "提供认证服务")
				.setSloganOffsetY(px2dp(sloganOffY))
				.setNumFieldOffsetY(px2dp(logoOffY))
				.setNumberColor(Color.parseColor("#333333"))
				.setNumberSizeDp(getRealDp(30))
				.setLogBtnOffsetY(px2dp(loginBtnOffY))
				.setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
				.setLogBtnBackgroundPath("btn_onekey_bg")
				.setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE).setLogBtnTextSizeDp(getRealDp(18))
				.setLogBtnWidth(getRealDp(315)).setLogBtnHeight(getRealDp(50))
				.setLogBtnMarginLeftAndRight(privacyMargin)
				.setSwitchAccHidden(true).setLoadingImgPath("")
				.setScreenOrientation(screenOrientation)
				.setLogoHidden(true);
		// agreeType 1 forces the privacy box to checked and hides it. Otherwise the box shows with
		// agreeDef as its starting state.
		if (okl.getAgreeType() == 1) {
			authUIBuilder.setPrivacyState(true).setCheckboxHidden(true);
		} else {
			authUIBuilder.setPrivacyState(agreeDef)
					.setCheckboxHidden(false)
					.setCheckedImgPath("onekey_checkbox_sel").setUncheckedImgPath("onekey_checkbox_unsel")
					.setCheckBoxHeight(getRealDp(20))
					.setCheckBoxWidth(getRealDp(20));
		}

		mAuthHelper.expandAuthPageCheckedScope(true); // 扩大checkbox的边框范围
		mAuthHelper.setAuthUIConfig(authUIBuilder.create());
		mAuthHelper.userControlAuthPageCancel();
		mAuthHelper.closeAuthPageReturnBack(true);
	}

	/**
	 * Success means the response has a non-empty prv_sign. The page then gets syncLoginInfo,
	 * followed by either an immediate loginSuccessed or a tabbar reset whose outcome goes to
	 * dealTabbarResetResult. Empty, unparsable or unsigned responses take the failure path, which
	 * uses the server msg or a default text.
	 */
	private void dealLoginResult(String result) {
		String errMsg = "";
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				if (!TextUtils.isEmpty(obj.optString("prv_sign"))) {
					callPageFunc("syncLoginInfo", result, true);
					JSONArray tabs = obj.optJSONArray("menus");
					MainActivity mainAct = ActivityTracker.mainActivity;
					if (tabs == null || tabs.length() <= 0 || mainAct == null || mainAct.isFinished) {
						// The check comes before quitLoginPage because quitLoginPage resets
						// mLoginType to 0.
						if (mLoginType != 1) {
							closeProgressBar();
						}
						quitLoginPage();
						callPageFunc("loginSuccessed", result, true);
					} else {
						// Set before resetTabbar so that back and close on the auth page are
						// ignored until the reset reports back.
						isInResetTabbarIng = true;
						myCurrLoginResponse = result;
						mainAct.resetTabbar(tabs, toString(), true);
					}
					return;
				} else {
					errMsg = obj.optString("msg");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// On failure the auth page is kept but its loading state is hidden, so the user can retry.
		// mLoginType returns to 0.
		if (mAuthHelper != null) {
			mAuthHelper.hideLoginLoading();
		}
		if (mLoginType != 1) {
			closeProgressBar();
		}
		mLoginType = 0;

		showWarningInfo((TextUtils.isEmpty(errMsg) ? "登录失败" : errMsg), 1);
	}

	/**
	 * Builds the full flag set from scratch, with the saved navigation, colour and welcome
	 * choices, and writes it only when it differs from the current value. LOW_PROFILE is added
	 * only on the welcome page.
	 */
	@SuppressLint({ "WrongConstant", "InlinedApi" })
	private void fullScreenMyPageFunc(boolean light) {
		View decorView = getWindow().getDecorView();
		int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		if (isHideNavigation) {
			option = option | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (light) {
			option = option | View.SYSTEM_UI_FLAG_LAYOUT_STABLE; // 白色字体
		} else {
			option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 黑色字体
		}
		if (isWelcome) {
			option = option | View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		if (option != decorView.getSystemUiVisibility()) {
			decorView.setSystemUiVisibility(option);
		}
	}

	/**
	 * The phone code gives "", and onFailed treats an empty message as "show nothing".
	 */
	private String getMessageByRequestCode(int code) {
		String msg = "";
		if (code == BaseActivity.phoneRequestCode) {
		} else if (code == BaseActivity.storageRequestCode) {
			msg = "需要在系统 “权限” 中打开 “存储空间” 开关，才能设置头像";
		} else if (code == BaseActivity.cameraRequestCode) {
			msg = "需要在系统 “权限” 中打开 “存储空间” 开关，才能使用相机拍照";
		} else if (code == BaseActivity.saveToAlbumRequestCode) {
			msg = "需要在系统 “权限” 中打开 “存储空间” 开关，才能保存图片";
		} else if (code == BaseActivity.calendarRequestCode) {
			msg = "需要在系统 “权限” 中打开 “日历” 开关，才能设置提醒";
		}
		return (msg == null ? "" : msg);
	}

	/**
	 * Maps each request code to the permissions it asks for. Any other code gives null, which
	 * callers treat as nothing to request.
	 */
	private String[] getPermissionsByRequestCode(int code) {
		String[] permissions = null;
		if (code == BaseActivity.phoneRequestCode) {
			permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
		} else if (code == BaseActivity.storageRequestCode) {
			permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		} else if (code == BaseActivity.cameraRequestCode) {
			permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		} else if (code == BaseActivity.saveToAlbumRequestCode) {
			permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		} else if (code == BaseActivity.calendarRequestCode) {
			permissions = new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
		}
		return permissions;
	}

	/**
	 * Records the one-key login type before the thread starts, so dealLoginResult sees it. Blank
	 * carrier and sdkType values are left out of the POST.
	 */
	private void getResultWithToken(String sdkType, final String token, final String name) {
		mLoginType = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiHost.getBaseUrl() + "bind/oneKeyLogin.do?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
				url += "&pkg=" + TycApplication.packageName;
				url += RequestSigner.buildQueryString();
				url += "&sdkint=" + Build.VERSION.SDK_INT;

				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("accessToken", token);
				if (!DataUtils.isBlank(name)) {
					parameters.put("carrier", name);
				}
				if (!DataUtils.isBlank(sdkType)) {
					parameters.put("sdkType", sdkType);
				}

				final String result = HttpClient.httpPost(url, parameters);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dealLoginResult(result);
					}
				});
			}
		}).start();
	}

	private void gotoOtherLogin(String url) {
		// Read before quitLoginPage, which clears reqFromTabbar. An empty url means the default
		// login page.
		boolean fromtab = reqFromTabbar;
		quitLoginPage();
		url = (TextUtils.isEmpty(url) ? "home/login.htm?pgFlag=3" : url);
		openNewPageFunc("{\"url\":\"" + url + "\",\"showHeader\":false,\"fromTabbar\":" + (fromtab ? "true" : "false") + "}");
	}

	private boolean hasAllPermissionsGranted(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The wx app id is registered before the auth page appears, so the weixin option on that page
	 * can work. The SDK instance comes from the application context with this listener,
	 * getLoginToken gets 3000 as its timeout argument, and the page UI is configured right after.
	 */
	private void initAliyunOneKeyLogin(LoginConfig okl) {
		if (!TextUtils.isEmpty(okl.getWxAppid())) {
			WxHelper.registerApp(okl.getWxAppid());
		}

		TokenResultListener mTokenResultListener = new TokenResultListener() {
			@Override
			public void onTokenFailed(String msg) {
				// Every failure ends the spinner. Code 700000 only closes the login page. Any
				// other code falls back to the general login page, and shows a warning first when
				// the page had been shown.
				closeProgressBar();
				try {
					TokenRet tokenRet = TokenRet.fromJson(msg);
					if ("700000".equals(tokenRet.getCode())) {
						quitLoginPage();
					} else {
						if (isInOneKeyLogin) {
							showWarningInfo("一键登录失败，请使用手机号验证码登录", 0);
						}
						gotoOtherLogin("");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onTokenSuccess(String msg) {
				try {
					TokenRet tokenRet = TokenRet.fromJson(msg);
					// Code 600001 only marks the page as shown and hides the spinner. Code 600000
					// carries the token that is exchanged with the server.
					if ("600001".equals(tokenRet.getCode())) {
						isInOneKeyLogin = true;
						closeProgressBar();
					}
					if("600000".equals(tokenRet.getCode())) {
						getResultWithToken(mSdkType, tokenRet.getToken(), "");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mAuthHelper = PhoneNumberAuthHelper.getInstance(TycApplication.getAppContext(), mTokenResultListener);
		mAuthHelper.getReporter().setLoggerEnable(true);
		mAuthHelper.setAuthSDKInfo(okl.getAuthSecret());
		mAuthHelper.getLoginToken(this, 3000);

		configAliyunAuthPage(okl);
	}

	/**
	 * Keeps the config for later clicks, and its sdkType is sent with the token. Only "aliyun"
	 * starts a flow, which checkOneKeyLogin already required.
	 */
	private void initOneKeyLogin(LoginConfig okl) {
		mOklInfo = okl;
		mSdkType = okl.getSdkType();
		if ("aliyun".equals(mSdkType)) {
			initAliyunOneKeyLogin(okl);
		} else if ("tencent".equals(mSdkType)) {
		}
	}

	/**
	 * Scales the background to cover the area below the status bar, choosing the larger of the two
	 * ratios. For example, a 750x1500 image on 375x768 gives 0.5 > 0.488, so scale=768/1500=0.512
	 * and the width becomes 384. The matrix scales from the top-left, so overflow is cut at the
	 * right or bottom.
	 */
	private void initOnekeyBg(ImageView bkListImg) {
		Bitmap image =  BitmapFactory.decodeResource(getResources(),R.drawable.onekey_bg);
		int pw = image.getWidth(); // 图片的宽
		int ph = image.getHeight(); // 图片的高
		int dw = TycApplication.devwidth; // 屏幕宽
		int dh = TycApplication.devheight - TycApplication.barHeight;
		float scale;
		if((float) pw/ph > (float)dw/dh){
			scale = (float)dh/ph;
		}else{
			scale = (float)dw/pw;
		}
		int width = Math.round(scale * pw);
		int height = Math.round(scale * ph);
		Matrix matrix = new Matrix();
		matrix.preScale(scale, scale);

		//设置图片大小
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)bkListImg.getLayoutParams();
		rlp.width = dw;
		rlp.height = dh;
		bkListImg.setLayoutParams(rlp);
		//缩放
		bkListImg.setScaleType(ImageView.ScaleType.MATRIX);
		bkListImg.setImageMatrix(matrix);
		bkListImg.setImageBitmap(image);
	}

	private boolean isAllowSdkType(String sdkType) {
		return (sdkType != null && "aliyun".equals(sdkType));
	}

	/**
	 * The flag is kept in the "thirdSdkMode" preferences, and a missing key counts as a first
	 * request. An empty key returns false.
	 */
	private boolean isFirstReqPermission(String key) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences pref = TycApplication.getAppContext().getSharedPreferences("thirdSdkMode", MODE_PRIVATE);
			return pref.getBoolean(key, true);
		}
		return false;
	}

	/**
	 * Only the first permission of the group is checked, so a group counts as granted when that
	 * one is.
	 */
	private boolean isGranted(int code) {
		String[] permissions = getPermissionsByRequestCode(code);
		if (permissions != null && permissions.length > 0) {
			return isGranted(permissions[0]);
		}
		return false;
	}

	private void modifyFirstReqPermission(String key) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences pref = TycApplication.getAppContext().getSharedPreferences("thirdSdkMode", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// commit writes synchronously, so the flag is stored before the permission result
			// handling continues.
			editor.putBoolean(key, false);
			editor.commit();
		}
	}

	private void onActivityResultOfH5Album(int requestCode, int resultCode, Intent data) {
		if (requestCode == h5AlbumRequestCode) {
			Uri[] results = null;
			if (mH5FilePathCallback == null) {
				return;
			}

			// A cancelled pick or missing data passes null to the callback, which ends that
			// chooser request.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();

					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}

					// When both are present, the single data URI replaces the clip list.
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}
			}

			// Answered once and then dropped, so a stale callback is never reused.
			if (mH5FilePathCallback != null) {
				mH5FilePathCallback.onReceiveValue(results);
			}
			mH5FilePathCallback = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void onFailed(String[] deniedPermissions, final int requestCode) {
		// Phone denials are silent. Other codes show a dialog that cannot be cancelled: "开启" opens
		// settings under the same request code, so onActivityResult rechecks there, while "取消" or
		// back reports onFailed.
		if (requestCode == BaseActivity.phoneRequestCode) {
			return;
		}
		String warnStr = getMessageByRequestCode(requestCode);
		if (TextUtils.isEmpty(warnStr)) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("温馨提示").setMessage(warnStr).setCancelable(false).setPositiveButton("开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openSettingByRequestCode(requestCode);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mPermissionListener != null) {
					mPermissionListener.onFailed();
				}
			}
		}).show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returns true for every key so nothing else closes the dialog. Only back on
				// key-up dismisses it and reports failure.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
					if (mPermissionListener != null) {
						mPermissionListener.onFailed();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Notifies whichever listener was stored last. The code argument is not used.
	 */
	private void onSucceed(int code) {
		if (mPermissionListener != null) {
			mPermissionListener.onSucceed();
		}
	}

	private void oneKeyLoginFunc() {
		// The spinner is shown before the config fetch and is closed on the fallback path or when
		// the auth page reports it is shown.
		showProgressBar("", true);
		isWxLogining = false;
		checkOneKeyLogin();
	}

	private void openSettingByRequestCode(int code) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		// Launched for a result under the same code, so returning from settings reaches the
		// permission branch of onActivityResult.
		startActivityForResult(intent, code);
	}

	private int px2dp(float pxValue) {
		try {
			// Rounds half up. For example, 88px at density 2.75 gives 32.5, which truncates to 32.
			return (int) (pxValue / TycApplication.density + 0.5f);
		}
		catch (Exception e) {
			return (int) pxValue;
		}
	}

	private void quitLoginPage() {
		// Resets every login flag and tears down the SDK page once. Later calls only reset flags,
		// because mAuthHelper is then null.
		mLoginType = 0;
		isInOneKeyLogin = false;
		reqFromTabbar = false;
		isInResetTabbarIng = false;
		isWxLogining = false;
		isStartOneKeyLogin = false;

		if (mAuthHelper != null) {
			mAuthHelper.hideLoginLoading();
			mAuthHelper.setAuthListener(null);
			mAuthHelper.quitLoginPage();
			mAuthHelper = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissionFunc(final String[] needPermissions, final int code, PermissionListener listener) {
		if (needPermissions != null && needPermissions.length > 0) {
			// Holds a single listener slot, so a new request replaces any pending listener.
			mPermissionListener = listener;
			requestPermissions(needPermissions, code);
		}
	}

	private void showPushAct() {
		// Consumes the push before opening its page, so later resumes do not open it again. Only
		// intents with is_push and non-empty data open a page.
		TycApplication.isPush = false;
		Intent intent = TycApplication.pushIntent;
		if (intent != null) {
			TycApplication.pushIntent = null;
			boolean is_push = intent.getBooleanExtra("is_push", false);
			String data = intent.getStringExtra("data");
			if (is_push && !TextUtils.isEmpty(data)) {
				openNewPageFunc(data);
			}
		}
	}

	//拉起杉德聚合支付微信小程序方法
	private void startSandWxpay(LoginTexts loginTexts){
		// Cleared first, so a failed launch leaves no pending re-query. On success the flags match
		// doMyWxPay, with thirdBackFlag 9.
		thirdBackFlag = 0;
		boolean succ=WxHelper.getInstance().startSandPay( loginTexts, toString());
		if (!succ) {
			isWxPaying = false;
			isPayingHoldOnce = false;
			closeProgressBar();
			showWarningInfo("请检查是否已安装微信", 1);
		} else {
			isWxPaying = true;
			isPayingHoldOnce = false;
			thirdBackFlag = 9;
			if (!isProgressBarVisible) {
				showProgressBar("", true);
			}
		}
	}

	/**
	 * Before M, or when already granted, the reminder is scheduled directly. Otherwise a request
	 * is made only when isToSet is true, or when not in sp mode and it is the first request. A
	 * denial reports "refuse-2", and a skipped request reports "refuse". Invalid JSON does
	 * nothing.
	 */
	public void addCalendarFunc(final String jsonStr) {
		final JSONObject obj = DataUtils.parseJson(jsonStr);
		if (obj == null) {
			return;
		}
		boolean isSpMode = obj.optBoolean("isSpMode");
		final boolean isToSet = obj.optBoolean("isToSet");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (isGranted(BaseActivity.calendarRequestCode)) {
				CalendarHelper.scheduleReminder(obj);
				return;
			}
			if (isToSet || (!isSpMode && isFirstReqPermission("calendarRequest"))) {
				checkPermissionGranted(BaseActivity.calendarRequestCode, new PermissionListener() {
					@Override
					public void onFailed() {
						callPageFunc("calendarResult", "refuse-2", false);
					}
					@Override
					public void onSucceed() {
						CalendarHelper.scheduleReminder(obj);
					}
				});
			} else {
				callPageFunc("calendarResult", "refuse", false);
			}
		} else {
			CalendarHelper.scheduleReminder(obj);
		}
	}

	/**
	 * Permission request codes, matched in onActivityResult and onRequestPermissionsResult and
	 * mapped to permission groups by getPermissionsByRequestCode.
	 */
	public static final int phoneRequestCode = 0x15e; //350;
	public static final int storageRequestCode = 0x15f; //351;
	public static final int cameraRequestCode = 0x160; //352;
	public static final int saveToAlbumRequestCode = 0x161; //353;
	public static final int calendarRequestCode = 0x162; //354;

	/**
	 * Exactly one of the two methods is called per answered request, and only while the listener
	 * is still stored.
	 */
	public interface PermissionListener {
		void onFailed();
		void onSucceed();
	}
}
