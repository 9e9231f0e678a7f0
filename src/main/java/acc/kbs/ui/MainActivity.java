/*
 * Drives the main screen: a startup sequence of privacy consent, clipboard attribution and device
 * identifiers, then a welcome image or a bidding splash ad, then a footer tab bar whose tabs each
 * host an H5 fragment. Control passes mostly through mHandler messages, so delayed posts and
 * background-thread results land on the UI thread in order: welcome, checkUserPrivacy,
 * checkEffect, tryGetOaidAfterUserAllow, welcomeAfterUserAllow, onCheckDeviceFinished,
 * startToWelcome, menu loading and finally showHome. The tab bar is built from a server menu list,
 * a cached copy or a single default entry. Pages reach native features through h5Delegate, and
 * results return as syncPageContent calls on mH5View or as local broadcasts caught by mReceiver.
 * welcome() clears most state and reruns the whole sequence on restart.
 */
package acc.kbs.ui;

import acc.kbs.app.TycApplication;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.evtavik.frame.FifthFragment;
import cn.evtavik.frame.FourthFragment;
import cn.evtavik.frame.HomeFragment;
import cn.evtavik.frame.SecondFragment;
import cn.evtavik.frame.ThirdFragment;
import cn.evtavik.frame.TyBaseFragment;
import cn.evtavik.view.H5View;

import com.alipay.sdk.app.PayTask;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.entity.AdHolder;
import app.entity.AdPosition;
import app.entity.PreviewInfo;
import app.entity.SortableItem;
import app.entity.UploadFile;
import app.entity.UploadImgInfo;
import ui.tool.ChildViewPager;
import ui.tool.LoopPagerAdapter;
import ui.tool.PageFactory;

import money.sokuba.com.R;

import app.bridge.ActivityTracker;
import app.bridge.AdPool;
import app.bridge.BiddingReporter;
import app.bridge.ApiHost;
import app.bridge.AppConstants;
import app.bridge.ClipboardShareHelper;
import app.bridge.DataUtils;
import app.bridge.DeviceStore;
import app.bridge.FileDownloader;
import app.bridge.FormFile;
import app.bridge.HttpClient;
import nat.util.ThumbnailUtils;
import app.bridge.NoticeScheduler;
import app.bridge.PhotoUtils;
import app.bridge.RequestSigner;
import app.bridge.UpdateManager;
import nat.dialog.HtmlDialog;
import nat.dialog.ExitWarnDialog;
import nat.dialog.PrivacyDialog;
import nat.dialog.QrcodeDialog;
import nat.location.IpLocation;
import nat.location.LocationHelper;
import nat.location.LocationListener;
import nat.oaid.OaidManager;
import nat.alipay.PayResult;
import nat.splash.SplashAd;
import nat.splash.SplashAdListener;
import nat.wechat.WxHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SplashAdListener {

	/**
	 * Message code for the payment result posted by doMyAlipay's worker thread; it shares the
	 * switch in mHandler with the small startup codes, so it must not collide with them.
	 */
	private static final int SDK_PAY_FLAG = 2000;

	/**
	 * Tab fragments for slots 0 to 4, created by setTabSelection on the first visit and dropped by
	 * removeFragments; null means the slot has not been opened since the last reset.
	 */
	public FourthFragment fourthFragment;
	public SecondFragment secondFragment;
	public ThirdFragment thirdFragment;
	public FifthFragment fifthFragment;
	public HomeFragment homeFragment;

	/**
	 * Dialog released when the user accepts privacy and dismissed at the start of welcome(); both
	 * places set it back to null.
	 */
	public HtmlDialog cacheDialog;

	/**
	 * Fragment of the selected tab; the back key asks it first for one-shot JavaScript.
	 */
	TyBaseFragment mCurrentFragment;

	/**
	 * Web view that every syncPageContent call targets; set on a tab revisit in setTabSelection or
	 * through setH5View, and nulled by removeFragments and welcome, so each caller checks it for
	 * null.
	 */
	private H5View mH5View;

	private View main_menu_home;
	private View main_menu_second;
	private View main_menu_third;
	private View main_menu_fourth;
	private View main_menu_fifth;
	private View menu_mask;

	private TextView btn_right;

	/**
	 * Right header button settings keyed by tab index, filled by updateHeaderBtn and read by
	 * modifyRightBtn whenever the tab changes.
	 */
	private Map<Integer, JSONObject> headerBtnMap;
	private TextView headerTitleText;

	private RelativeLayout mGuideView;
	private ImageView img_welcome;
	private ImageView img_welcome_bottom;
	private ImageView img_welcome_new;

	/**
	 * Footer icon bottom margin and size in pixels, scaled from a 375-wide design in initViews: on
	 * a 1080-pixel-wide screen iconHeight is 22*1080/375 = 63 and bottomPx is 5*1080/375 = 14.
	 */
	private int bottomPx;
	private int iconHeight;

	/**
	 * Bitmaps for up to four guide pages, with maxIndex the last valid index; goHome recycles them
	 * and sets the array to null, so guide code cannot run again afterwards.
	 */
	private Bitmap[] guides = new Bitmap[4];
	private int maxIndex = 3;
	private int currentIndex;
	private ChildViewPager pager;
	private LoopPagerAdapter adapter;
	private ImageView[] dots;
	private LinearLayout group;

	private DisplayMetrics dm;
	private int currentPageScrollState = 0;

	private int dotSize;
	private int dotSizeCurrent;

	/**
	 * Private preferences holding the first-run and consent flags, the menu cache, effect ids and
	 * the last splash ad time; opened in onCreate before welcome() reads it.
	 */
	private SharedPreferences preferences;
	private final static String SHAREDPREFERENCES_NAME = "first_pref";
	private FragmentManager fragmentManager;
	private Resources resources;
	private Bitmap newBitmap;

	/**
	 * Start of the welcome phase in milliseconds, set in startToWelcome; the home poll, the
	 * welcome image delay and its display time are all measured from it.
	 */
	private long welStartTime;
	private long welTimeOut = 100000;
	/**
	 * Welcome image URL from the server, used only when no splash ad configuration came back.
	 */
	private String newWelUrl = "";
	private int welTimes;

	/**
	 * Startup flags; most guard one step against running twice, because the same step can be
	 * reached from both a timeout message and a network callback. welcome() resets most of them.
	 */
	private boolean isFirstIn;
	private boolean isMenuChecking;
	private boolean isMenuInit;
	private boolean isMainPageOk;
	private boolean isShowWelcome;
	private boolean isShowHome;
	/**
	 * isWillIntoHome records that home was requested even while a splash ad blocked it, so
	 * closeSplashAd can continue to home; isIntoHome records that showHome actually ran.
	 */
	private boolean isWillIntoHome;
	private boolean isIntoHome;
	private boolean isGoHome;
	private boolean isGuide;
	private boolean isInCheckDevice;
	private boolean isInCheckPrivacy;
	private boolean isInShaking;
	private boolean showPrivacy;
	public boolean isPrivacyDlgShow;

	/**
	 * Parallel five-slot arrays built in initViews; slot i in each belongs to footerMenus entry i
	 * and to tab index i.
	 */
	private View[] menuViewItems;
	private ImageView[] menuImages;
	private ImageView menuHomeImageView;
	private ImageView menuSecondImageView;
	private ImageView menuThirdImageView;
	private ImageView menuFourthImageView;
	private ImageView menuFifthImageView;
	private TextView menuHomeText;
	private TextView menuSecondText;
	private TextView menuThirdText;
	private TextView menuFourthText;
	private TextView menuFifthText;
	private TextView[] menuDots;
	private LinearLayout menuCenterView;
	private ImageView menuCenterImgView;
	private TextView menuCenterText;
	/**
	 * Height of the center icon plus its bottom margin, set in initViews.
	 */
	private int menuCenterH = 0;

	private TextView[] menuTexts;
	/**
	 * Menu entries in tab order. PreviewInfo fields are reused: name holds the menu code, url the
	 * label, description the page address, title and subtitle the selected and unselected icon
	 * URLs, index the flag bits, width and height drawable ids, image and thumbnail downloaded
	 * bitmaps.
	 */
	private List<PreviewInfo> footerMenus;
	/**
	 * Selected tab, -1 before the first selection so the first setTabSelection(0, ...) is not
	 * treated as a tap on the same tab.
	 */
	private int tabIndex;

	private ExitWarnDialog exitWarn;

	private boolean isInitFinished;

	private View mainNoticeView;

	/**
	 * One-shot JavaScript the back key runs; set from the page and cleared when used, on
	 * openLocalPage, in initMenusInfo and in welcome.
	 */
	private String keybackFunc;
	/**
	 * Upload target set by selectFromAlbum or selectFromCamera and read later in upload, after the
	 * picker or camera returns.
	 */
	private String uploadUrl;
	private String effectName;

	/**
	 * While a welcome image downloads the home poll waits for it; waitTimeout caps the whole wait
	 * at 1500 ms after welStartTime.
	 */
	private boolean isInLoadWelImg = false;
	private long waitTimeout = 1500;

	private String mFailingUrl;

	/**
	 * Menu array from the last server response, written on the network thread and read when
	 * message 1002 arrives.
	 */
	private JSONArray menuItems;
	private View main_footer;
	/**
	 * Footer height in pixels, equal to the header height, used to place the raised center icon.
	 */
	private int footHeight;
	/**
	 * Splash ad configuration from checkFooterMenus; loadAdv consumes it and sets it back to null
	 * so ads load once.
	 */
	private AdPosition splashAdvCfg;
	/**
	 * hasShowAdv makes loadAdv run once per welcome, isInAdv holds back showHome while an ad is
	 * loading or on screen, and isAdCompareEnd closes the bidding window so late ads are dropped.
	 */
	private boolean hasShowAdv;
	private boolean isInAdv;
	private boolean isAdCompareEnd;
	private SplashAD mSplashAD;
	private ViewGroup splashADContainer;

	/**
	 * IP location stored in DeviceStore; reused for a day before a new lookup.
	 */
	private IpLocation lastLocation;

	/**
	 * Keyboard-resize state for full-screen mode: the last measured usable height, and the content
	 * child and layout params that possiblyResizeChildOfContent adjusts.
	 */
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;
	private View mChildOfContent;

	/**
	 * Tab-bar reset state: isInResetTabbar blocks a second reset and badge updates while one runs,
	 * tabbarCodes holds the comma-joined codes of the current menus for comparison, and the notify
	 * and login flags are echoed back in the result broadcast.
	 */
	private boolean isInResetTabbar = false;
	private String tabbarCodes = "";
	private String tabbarResetNotifyFlag = "";
	private boolean isOnekeyLogin;

	/**
	 * Number of ad positions requested in loadAdvSub; when that many ads have loaded, bidding ends
	 * early.
	 */
	private int mCurrBiddingNums;

	/**
	 * Loaded splash ads waiting for comparison, guarded by mAdLock because load callbacks and the
	 * timeout message both touch the list.
	 */
	private List<AdHolder> mSplashAds = new ArrayList<AdHolder>();
	private final Object mAdLock = new Object();

	/**
	 * Set false when a menu lacks a required icon URL or an icon download fails;
	 * initMenusInUIThread then falls back to the default menu. Written from the download thread.
	 */
	private boolean isPrepareOk = true;

	/**
	 * Handler created with the activity on the main thread; the switch routes startup steps,
	 * progress bar changes, the notice badge, version check results, payment results and the ad
	 * bidding timeout, all on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Privacy check, posted by checkPrivacyFlag and as a 2500 ms fallback from welcome;
			// the flag turns the second arrival into a no-op.
			case 1:
				if (!isInCheckPrivacy) {
					checkUserPrivacy();
				}
				break;
			// Home poll, first sent 500 ms after startToWelcome and repeated every 300 ms. It
			// shows home once menus are built, the main page reported success and no welcome image
			// is loading, or once 1500 ms have passed, so at 1600 ms elapsed home shows
			// regardless. A welcome image on screen stops the poll; its own message 3 shows home.
			case 2:
				if (isShowWelcome) {
					return;
				}
				long timeDiff = System.currentTimeMillis() - welStartTime;
				if (((isMenuInit && isMainPageOk) && !isInLoadWelImg) || timeDiff >= waitTimeout) {
					showHome();
					return;
				}
				sendEmptyMessageDelayed(2, 300);
				break;
			case 3:
				showHome();
				break;
			// Sent 3000 ms after the device check starts; onCheckDeviceFinished ignores it when
			// the check already finished.
			case 4:
				onCheckDeviceFinished();
				break;
			// 10 and 12 show the progress bar with the message text, 12 with the lock argument
			// true; 11 closes it.
			case 10:
				showProgressBar(msg.obj != null ? msg.obj.toString() : "");
				break;
			case 11:
				closeProgressBar();
				break;
			case 12:
				showProgressBar(msg.obj != null ? msg.obj.toString() : "", true);
				break;
			// Sent one second after a login request starts; closes the progress bar only if the
			// login answer has not arrived yet.
			case 17:
				if (isWxLogining) {
					isWxLogining = false;
					closeProgressBar();
				}
				break;
			// Sent 3000 ms after welcome to clear the application's restart flag.
			case 18:
				TycApplication.isInRestart = false;
				break;
			// Rechecks menus and the device unless a menu check is already under way.
			case 13:
				if (isMenuChecking) {
					return;
				}
				checkFooterMenus(null);
				NoticeScheduler.checkDevice();
				break;
			// Notice badge: arg1 carries the count from updateUserNotice, and any positive count
			// shows it.
			case 14:
				if (mainNoticeView == null) {
					return;
				}
				if (msg.arg1 > 0) {
					mainNoticeView.setVisibility(View.VISIBLE);
				} else {
					mainNoticeView.setVisibility(View.GONE);
				}
				break;
			// 301 and 302 are results of a version check started from the page through
			// checkVersionFunc.
			case 301:
				closeProgressBar();
				showWarningInfo("您的版本已经是最新的,无需升级", 0);
				break;
			case 302:
				closeProgressBar();
				showWarningInfo("版本信息获取失败", 0);
				break;
			// Welcome image decoded by loadNewWel.
			case 1000:
				updateWelImg();
				break;
			// Fallback sent one second after a location lookup starts; it runs the menu check with
			// whatever location is known, and checkFooterMenus ignores whichever of this and the
			// lookup callback comes second.
			case 1001:
				checkFooterMenus(lastLocation);
				break;
			// 1002 builds menus from the array just fetched; 1003 follows a failed request and
			// builds them from the cache.
			case 1002:
				prepareMenuInfo(menuItems, true);
				break;
			case 1003:
				prepareMenuInfo(null, false);
				break;
			// Payment outcome: status 9000 sends aliPayResult with result 0 to the page, 6001
			// sends onCancelPay, and any other status only closes the progress bar.
			case SDK_PAY_FLAG:
				closeProgressBar();
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.parse();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("result", 0);
						if (mH5View != null) {
							mH5View.loadJavascript(
									"syncPageContent('aliPayResult','" + jsonData.toString() + "')");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (TextUtils.equals(resultStatus, "6001")) {
					if (mH5View != null) {
						mH5View.loadJavascript("syncPageContent('onCancelPay')");
					}
				}
				break;
			// Bidding timeout posted by loadAdvSub.
			case 1004:
				compareEnd();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Local broadcast receiver for results from other screens and SDK callbacks. Most branches
	 * compare a tag in the intent with this activity's toString(), so only results requested by
	 * this instance are handled.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String receFlag = intent.getStringExtra("receFlag");
			boolean fromTabbar = intent.getBooleanExtra("fromTabbar", false);

			// Runs the JavaScript carried in method on the page; when the close came from the tab
			// bar and contains loginSuccessed, the farm page opens instead.
			if (action.equalsIgnoreCase(AppConstants.actionCloseResult)) {
				if (!MainActivity.this.toString().equals(receFlag)) {
					return;
				}
				try {
					String method = intent.getStringExtra("method");
					if (!TextUtils.isEmpty(method)) {
						if (fromTabbar && method.contains("loginSuccessed")) {
							goToFarmPage(true);
							return;
						}
						if (mH5View != null) {
							mH5View.loadJavascript("" + method);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals(AppConstants.actionWeixinLogin)) {
				if (!MainActivity.this.toString().equals(WxHelper.getInstance().getPendingTag())) {
					return;
				}
				isWxLogining = false;
				int errCode = intent.getIntExtra("errCode", 0);
				String code = intent.getStringExtra("code");
				String appid = intent.getStringExtra("appid");
				if (mLoginType == 2) {
					if (errCode == 1) {
						getWxloginResultWithCode(code, appid);
					}
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("errCode", errCode);
					jsonObject.put("code", !TextUtils.isEmpty(code) ? code : "");
					if (!TextUtils.isEmpty(appid)) {
						jsonObject.put("appid", appid);
					}
					if (mH5View != null) {
						mH5View.loadJavascript("syncPageContent('wxLoginResult'," + jsonObject.toString() + ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals(AppConstants.actionTpResult)) {
				thirdBackFlag = 0;
				String payType = intent.getStringExtra("payType");
				String resultFunc;
				if ("weixin".equals(payType) && MainActivity.this.toString().equals(WxHelper.getInstance().getPendingTag())) {
					resultFunc = "wxPayResult";
				} else if ("sand".equals(payType) && MainActivity.this.toString().equals(TycApplication.receFlag)) {
					resultFunc = "thirdPayResult";
				} else {
					return;
				}
				isWxPaying = false;
				closeProgressBar();
				int result = intent.getIntExtra("result", -1);
				try {
					if (result == 0) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", result);
						if (mH5View != null) {
							mH5View.loadJavascript("syncPageContent('" + resultFunc + "','" + jsonObject.toString() + "')");
						}
					} else if ((result == -1) && (mH5View != null)) {
						mH5View.loadJavascript("syncPageContent('onCancelPay')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared so a later result is not matched to this payment.
				TycApplication.receFlag = "";
			} else if (action.equals(AppConstants.actionWeixinShare)) {
				if (!MainActivity.this.toString().equals(WxHelper.getInstance().getPendingTag())) {
					return;
				}
				int errCode = intent.getIntExtra("errCode", 0);
				String code = intent.getStringExtra("code");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("errCode", errCode);
					jsonObject.put("code", !TextUtils.isEmpty(code) ? code : "");
					if (mH5View != null) {
						mH5View.loadJavascript("syncPageContent('wxShareResult','" + jsonObject.toString() + "')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals(AppConstants.actionSyncTabbarDot)) {
				onDealSyncTabbarDot(intent.getStringExtra("param"));
			} else if (action.equals(AppConstants.actionTabbarResetResult)) {
				if (MainActivity.this.toString().equals(receFlag)) {
					dealTabbarResetResult(intent.getBooleanExtra("isOnekeyLogin", false));
				}
			} else if (action.equals(AppConstants.actionAdResult)) {
				if (MainActivity.this.toString().equals(receFlag)) {
					JSONObject jsonObject = DataUtils.parseJson(intent.getStringExtra("rewardAdReq"));
					callPageFunc("adRewardResult", jsonObject != null ? jsonObject.toString() : null, true);
				}
			}
		}
	};

	/**
	 * Reads a channel marker from the clipboard on first run. A text such as LED:LDL=1024:LED
	 * LDEFF:ab=x1:LDEFF matches, giving channel 1024 in group 1 and effect id x1 in group 3;
	 * without the optional part group 3 is null. The channel is adopted only when the packaged
	 * channel is not valid, and the effect id is stored only when its channel is the one in use.
	 * Any matching text is cleared from the clipboard, even when its channel is rejected.
	 */
	private void checkClipboard() {
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (!clipboard.hasPrimaryClip()) {
				return;
			}

			ClipDescription mClipDescription = clipboard.getPrimaryClipDescription();
			if ((mClipDescription == null) || (!mClipDescription.hasMimeType("text/plain"))) {
				return; // can't process non-text types
			}

			ClipData clipData = clipboard.getPrimaryClip();
			if ((clipData == null) || (clipData.getItemCount() == 0)) {
				return;
			}

			boolean needClearClip = false;
			ClipData.Item item = clipData.getItemAt(0);
			if ((item != null) && (item.getText() != null)) {
				String str = item.getText().toString().trim();
				Pattern pattern = Pattern.compile("^LED:LDL=([0-9]{1,7}):LED( LDEFF:[A-Za-z]{1,20}=([A-Z0-9a-z$._%+-=]{1,512}):LDEFF)?$");
				Matcher matcher = pattern.matcher(str);
				if (matcher.matches()) {
					needClearClip = true;
					// groupCount counts the pattern's groups, three here, whatever part matched;
					// group 3 can still be null, which isEmpty covers.
					int groupCount = matcher.groupCount();
					if (groupCount > 0) {
						String ldl = matcher.group(1);
						if (!DataUtils.isBlank(ldl) && DeviceStore.isValidCode(ldl)) {
							int apkChannel = DataUtils.toIntOrDefault(ldl, -1);
							if (apkChannel > 0) {
								if (!DeviceStore.isValidCode(TycApplication.apkChannel)) {
									TycApplication.channelCode = ldl;
									DeviceStore.saveHistoryPopChannel(TycApplication.getAppContext(), apkChannel);
								}
								if ((groupCount >= 3)) {
									String effectId = matcher.group(3);
									if ((!TextUtils.isEmpty(effectId)) && (ldl.equals(TycApplication.channelCode))) {
										TycApplication.effectId = effectId;
										// Keyed by channel so checkEffect can restore it on later
										// launches.
										preferences.edit().putString("effectId_" + TycApplication.channelCode, effectId).commit();
									}
								}
							}
						}
					}
				}
				
				if (needClearClip) {
					clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On first run the clipboard check waits in the decor view's message queue, then OAID
	 * collection starts; later runs restore the stored effect id for the current channel instead.
	 */
	private void checkEffect() {
		if (isFirstIn) {
			getWindow().getDecorView().post(() -> {
				checkClipboard();
				tryGetOaidAfterUserAllow();
			});
		} else {
			TycApplication.effectId = preferences.getString("effectId_" + TycApplication.channelCode, "");
			tryGetOaidAfterUserAllow();
		}
	}

	/**
	 * Asks the server for tab menus, splash ad settings and the welcome image on a worker thread.
	 * isMenuChecking is only reset by welcome(), so one request runs per startup although both the
	 * location callback and message 1001 call here. The result is cached in preferences and handed
	 * to the UI thread through 1002 or 1003.
	 */
	private void checkFooterMenus(IpLocation location) {
		synchronized (this) {
			if (isMenuChecking) {
				return;
			}
			isMenuChecking = true;
		}

		new Thread(new Runnable() {
			public void run() {
				String url = ApiHost.getBaseUrl() + "iploc/checkMenus" + "?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
				url += "&pkg=" + TycApplication.packageName;
				url += RequestSigner.buildQueryString();
				url += "&sdkint=" + Build.VERSION.SDK_INT;

				if (location != null) {
					url += location.toQueryString();
				}

				if (!TextUtils.isEmpty(TycApplication.prvSign)) {
					url += "&prv_sign=" + DataUtils.urlEncode(TycApplication.prvSign);
				}

				url += "&gdtAdAppid=YOUR_GDT_APP_ID";
				// Sent so the server can space splash ads; showSplashAD stores it in epoch
				// seconds.
				url += "&lastSplashAdTime=" + preferences.getLong("lastSplashAdTime", 0L);

				String response = HttpClient.httpGet(url);
				JSONObject jsonObject = DataUtils.parseJson(response);
				if (jsonObject != null) {
					JSONArray menus = null;
					// A response with status false still counts as received: menus become null and
					// the cache is overwritten with an empty string, so prepareMenuInfo ends up
					// building the default menu.
					if (jsonObject.optBoolean("status")) {
						menus = jsonObject.optJSONArray("menus");
					}

					menuItems = menus;

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("menuItems", (menus == null) ? "" : menus.toString());
					editor.putLong("menuEndTime", jsonObject.optLong("endTime", 0L));
					editor.commit();

					TycApplication.getAppContext().setGdtSensor(jsonObject.optBoolean("openGdtSensor", false));

					// A splash ad configuration replaces the welcome image; only without one is
					// the image URL read and downloaded.
					splashAdvCfg = AdPosition.parseJson(jsonObject.optJSONObject("splashAdvCfg"));
					if (splashAdvCfg == null) {
						newWelUrl = jsonObject.optString("welImgUrlV2");
						loadNewWel();
					}

					mHandler.sendEmptyMessage(1002);

					// Saved only when positive, so a missing value keeps the earlier setting.
					long maxSeconds = jsonObject.optLong("backMaxSeconds", 0L);
					if (maxSeconds > 0L) {
						DeviceStore.saveBackMaxSeconds(TycApplication.getAppContext(), maxSeconds);
					}
				} else {
					mHandler.sendEmptyMessage(1003);
				}
			}
		}).start();
	}

	/**
	 * Reuses the stored IP location while it is less than a day old: an age of 86399 seconds
	 * reuses it, 86400 or more triggers a new lookup. With no stored location a lookup always
	 * runs.
	 */
	private void checkFooterMenusFunc() {
		Context ctx = TycApplication.getAppContext();
		lastLocation = DeviceStore.loadIpLocation(ctx);
		boolean reqLocation = true;
		if (lastLocation != null) {
			long lastTime = lastLocation.getTime();
			if ((System.currentTimeMillis() - lastTime) / 1000L >= 24L * 3600L) {
				reqLocation = true;
			} else {
				reqLocation = false;
			}
		}
		TycApplication.ipLocation = lastLocation;
		if ((lastLocation != null) && !reqLocation) {
			checkFooterMenus(lastLocation);
		} else {
			// Fallback for a slow lookup; whichever call reaches checkFooterMenus first wins.
			mHandler.sendEmptyMessageDelayed(1001, 1000L);
			LocationHelper.requestLocation(null, new LocationListener() {
				public void onReceiveLocation(IpLocation location) {
					if (location != null) {
						lastLocation = location;
						TycApplication.ipLocation = lastLocation;
						DeviceStore.saveIpLocation(TycApplication.getAppContext(), lastLocation);
					}
					checkFooterMenus(lastLocation);
				}
			});
		}
	}

	private void checkIpLocation() {
		// no-op
	}

	/**
	 * Asks the server whether the privacy dialog is required; showPrivacy stays false if the
	 * request fails or the body is not JSON. Either way message 1 continues the flow.
	 */
	private void checkPrivacyFlag() {
		new Thread(() -> {
			String url = ApiHost.getBaseUrl() + "iploc/checkEffect" + "?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
			url += "&pkg=" + TycApplication.packageName;
			url += RequestSigner.buildQueryString();
			url += "&sdkint=" + Build.VERSION.SDK_INT;

			String response = HttpClient.httpGet(url);
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					showPrivacy = jsonObject.optBoolean("showPrivacy", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mHandler.sendEmptyMessage(1);
		}).start();
	}

	/**
	 * Runs once per welcome. The consent dialog appears only when it is required and the user has
	 * not agreed before; agreeing stores consent and continues to checkEffect, refusing exits the
	 * app. Without a dialog, a first run is recorded as agreed.
	 */
	private synchronized void checkUserPrivacy() {
		if (isInCheckPrivacy) {
			return;
		}
		isInCheckPrivacy = true;
		
		if (showPrivacy && (!preferences.getBoolean("agreePrivacy", false))) {
			isPrivacyDlgShow = true;
			
			new PrivacyDialog(this, new PrivacyDialog.PrivacyDialogListener() {
				public void onClose(String action, int flag) {
					isPrivacyDlgShow = false;
					
					if ("yes".equals(action)) {
						preferences.edit().putBoolean("agreePrivacy", true).commit();
						if (cacheDialog != null) {
							cacheDialog.release();
							cacheDialog = null;
						}
						
						checkEffect();
					} else {
						ActivityTracker.getInstance().exit(0);
					}
				}
			}).show(0);
		} else {
			if (isFirstIn) {
				preferences.edit().putBoolean("agreePrivacy", true).commit();
			}
			
			checkEffect();
		}
	}
	

	/**
	 * Called from the icon download thread; a failed download turns the list into null, so
	 * initMenus builds the default menu.
	 */
	private void initMenusInUIThread(final List<PreviewInfo> menuList) {
		MainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				initMenus(isPrepareOk ? menuList : null);
			}
		});
	}

	/**
	 * Shows progress and asks the update manager. A successful result with state 0 shows the
	 * up-to-date notice after 1500 ms, another successful state just closes progress, and a
	 * failure shows the error notice.
	 */
	private void checkVersionFunc(String text) {
		showProgressBar(text);
		
		UpdateManager.checkUpdate(true, false, new UpdateManager.UpdateCallback() {
			public void onCallback(boolean result, int state) {
				if ((result) && (state == 0)) {
					mHandler.sendEmptyMessageDelayed(301, 1500L);
				} else {
					mHandler.sendEmptyMessage(result ? 11 : 302);
				}
			}
		});
	}

	/**
	 * Returns every label and non-center icon to the unselected look and hides the right header
	 * button before a new tab is selected.
	 */
	private void clearCurrSelection() {
		int color = resources.getColor(R.color.menu_tab_unselected);
		menuHomeText.setTextColor(color);
		menuSecondText.setTextColor(color);
		menuThirdText.setTextColor(color);
		menuFourthText.setTextColor(color);
		menuFifthText.setTextColor(color);
		
		resetMenuIcon();
		btn_right.setVisibility(View.GONE);
	}

	/**
	 * Called when the ad ends or fails. If home was already requested while the ad blocked it,
	 * home is shown now; otherwise, with showWelcome true, the welcome image comes back.
	 */
	private void closeSplashAd(boolean showWelcome) {
		isInAdv = false;

		if (isWillIntoHome) {
			showHome();
		} else if (showWelcome) {
			splashADContainer.setVisibility(View.GONE);
			if (img_welcome != null) {
				img_welcome.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Ends splash bidding, reached by the timeout message or when every requested position has
	 * answered. The flag is checked again inside mAdLock so only one caller proceeds. Ads are
	 * sorted by AdHolder's own ordering and the head is shown; bidding ads report their outcome,
	 * the head with code 0 and the others with code 1, each with the head's priority and the
	 * second one's.
	 */
	private void compareEnd() {
		if (isAdCompareEnd) {
			return;
		}

		synchronized (mAdLock) {
			if (isAdCompareEnd) {
				return;
			}

			isAdCompareEnd = true;

			if (mSplashAds.isEmpty()) {
				closeSplashAd(false);
				return;
			}

			Collections.sort(mSplashAds);
			// 对于入围的广告，上报竞价排名结果

			int secondPriority = (mSplashAds.size() > 1) ? mSplashAds.get(1).getPriority() : 0;
			// superior becomes true only when the head is itself a bidding ad, and the losers
			// report that value.
			boolean first = true, superior = false;
			int priority = 0;
			for (AdHolder ad : mSplashAds) {
				if (first) {
					priority = ad.getPriority();
					if (ad.isBidding()) {
						superior = true;
						BiddingReporter.reportBidResult(ad.asSplash(), 0, priority, secondPriority, superior);
					}
					first = false;
				} else {
					if (ad.isBidding()) {
						BiddingReporter.reportBidResult(ad.asSplash(), 1, priority, secondPriority, superior);
					}
				}
			}

			AdHolder ad = mSplashAds.get(0);
			if (ad != null) {
				showSplashAD(ad);
			} else {
				closeSplashAd(false);
			}
		}
	}

	/**
	 * Height of the visible window area, which shrinks when the soft keyboard opens.
	 */
	private int computeUsableHeight() {
		Rect frame = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(frame);
		return (frame.bottom - frame.top);
	}

	/**
	 * Converts density-independent pixels with the display metrics: 10 dp at density 3.0 gives 30
	 * px. resources must be set first.
	 */
	private int dip2px(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
	}

	/**
	 * Builds a syncPageContent call. With isJson the data goes in as a raw literal, or null when
	 * blank; otherwise it is wrapped in single quotes, so func onShow with empty non-JSON data
	 * gives syncPageContent('onShow','').
	 */
	private void doCallPageFunc(String func, String jsonData, boolean isJson) {
		if ((mH5View == null) || (DataUtils.isBlank(func))) {
			return;
		}
		if (DataUtils.isBlank(jsonData)) {
			jsonData = "";
		}
		if (isJson) {
			if (TextUtils.isEmpty(jsonData)) {
				mH5View.loadJavascript("syncPageContent('" + func + "',null)");
			} else {
				mH5View.loadJavascript("syncPageContent('" + func + "'," + jsonData + ")");
			}
		} else {
			mH5View.loadJavascript("syncPageContent('" + func + "','" + jsonData + "')");
		}
	}

	/**
	 * Shrinks the tapped slot to 80% and back over 200 ms; index -1 means no tab changed and skips
	 * the animation.
	 */
	private void doFooterMenuClickAnim(int index) {
		if (index > -1) {
			AnimatorSet animSetXY = new AnimatorSet();
			ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(menuViewItems[index], "scaleX", new float[] { 1.0F, 0.8F, 1.0F });
			ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(menuViewItems[index], "scaleY", new float[] { 1.0F, 0.8F, 1.0F });
			animSetXY.setDuration(200L);
			animSetXY.setInterpolator(new DecelerateInterpolator());
			animSetXY.play(objectAnimatorX).with(objectAnimatorY);
			animSetXY.start();
		}
	}

	/**
	 * Runs the blocking payment call on a new thread and returns its result map through
	 * SDK_PAY_FLAG; the progress bar shown here is closed in that handler case.
	 */
	private void doMyAlipay(final String orderInfo) {
		thirdBackFlag = 0;
		isWxPaying = false;
		
		if (!isProgressBarVisible) {
			showProgressBar("", true);
		}
		
		Runnable payRunnable = new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(MainActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		new Thread(payRunnable).start();
	}

	/**
	 * Returns null past the end of the list or when menus are not built yet.
	 */
	private PreviewInfo getFooterMenuByTabIndex(int index) {
		if ((footerMenus == null) || (index >= footerMenus.size())) {
			return null;
		}
		return footerMenus.get(index);
	}

	/**
	 * Maps a tab index to its fragment field; any index outside 0 to 4 gives null.
	 */
	private TyBaseFragment getFragmentByIndex(int index) {
		if (index == 0) {
			return homeFragment;
		} else if (index == 1) {
			return secondFragment;
		} else if (index == 2) {
			return thirdFragment;
		} else if (index == 3) {
			return fourthFragment;
		} else if (index == 4) {
			return fifthFragment;
		}
		return null;
	}

	/**
	 * inJustDecodeBounds is switched back off before decoding, so a full bitmap comes back rather
	 * than only its size.
	 */
	private Bitmap getNewBitmapFromLocal(String localPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; 
		options.inSampleSize = 1; 
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		options.inJustDecodeBounds = false; 
		options.inInputShareable = true; 
		options.inPurgeable = true; 
		
		return BitmapFactory.decodeFile(localPath, options);
	}

	/**
	 * Reads the platform's status_bar_height dimension and falls back to the top of the visible
	 * frame when it is missing or zero. The dp value is stored only in full-screen mode.
	 */
	private void getStatusBarHeight() {
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int result = 0;
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		if (result == 0) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			result = frame.top;
		}
		TycApplication.barHeight = result;
		if (isFullScreen) {
			TycApplication.barHeightDp = (int) (TycApplication.barHeight / TycApplication.density);
		}
	}

	private int getTabIndexByCode(String code) {
		return getTabIndexByCode(code, 0);
	}

	/**
	 * Returns the first slot whose menu code equals code, or defVal when nothing matches or menus
	 * are missing; the one-argument form defaults to tab 0.
	 */
	private int getTabIndexByCode(String code, int defVal) {
		int result = defVal;
		if ((TextUtils.isEmpty(code)) || (footerMenus == null)) {
			return result;
		}
		for (int i = 0; i < footerMenus.size(); i++) {
			PreviewInfo menu = footerMenus.get(i);
			if ((menu != null) && (code.equals(menu.getName()))) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Decodes a resource fully in RGB_565, which takes two bytes per pixel instead of four.
	 */
	private Bitmap getViewBitmap(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; 
		options.inSampleSize = 1; 
		options.inPreferredConfig = Bitmap.Config.RGB_565; 
		options.inJustDecodeBounds = false; 
		options.inInputShareable = true; 
		options.inPurgeable = true; 
		
		return BitmapFactory.decodeResource(getResources(), resId, options);
	}

	/**
	 * Leaves the guide pages. The flag is checked again under a class lock so only one caller
	 * tears the guide down; afterwards the guide bitmaps are recycled and the array is null.
	 */
	private void goHome() {
		if (isGoHome) {
			return;
		}
		
		synchronized (MainActivity.class) {
			if (isGoHome) {
				return;
			}
			
			isGoHome = true;
			isGuide = false;
			setGuided();
			
			adapter.notifyDataSetChanged();
			pager.destroyDrawingCache();
			
			mGuideView.setVisibility(View.GONE);
			mGuideView.removeAllViews();
			
			showHomePage();
			try {
				for (Bitmap bitmap : guides) {
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				
				guides = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides every visible tab fragment in the transaction; a tap on the current tab leaves them as
	 * they are.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction, boolean sameTab) {
		if (!sameTab) {
			if ((homeFragment != null) && (!homeFragment.isHidden())) {
				fragmentTransaction.hide(homeFragment);
			}
			if ((secondFragment != null) && (!secondFragment.isHidden())) {
				fragmentTransaction.hide(secondFragment);
			}
			if ((thirdFragment != null) && (!thirdFragment.isHidden())) {
				fragmentTransaction.hide(thirdFragment);
			}
			if ((fourthFragment != null) && (!fourthFragment.isHidden())) {
				fragmentTransaction.hide(fourthFragment);
			}
			if ((fifthFragment != null) && (!fifthFragment.isHidden())) {
				fragmentTransaction.hide(fifthFragment);
			}
		}
	}

	/**
	 * Sizes the dot array to the guide count.
	 */
	private void initDots() {
		dots = new ImageView[guides.length];
		dip2px(4);
	}

	/**
	 * Wires the looping guide pager to guidePageFactory and to this activity's page listener;
	 * guides must still be non-null.
	 */
	private void initGuideViews() {
		adapter = new LoopPagerAdapter(guidePageFactory, guides.length);
		
		pager.setIntercept(false);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
	}

	/**
	 * Sizes the five badges from the device width. The funbag slot gets a pill badge with text: on
	 * a 1080-pixel-wide screen it is 17*1080/375 = 48 px tall with 36 px text and 14 px side
	 * padding; the other slots get a 27 px round dot.
	 */
	private void initMenuDots() {
		int visibleW = BigDecimal.valueOf(9.5 * TycApplication.devwidth / 375.0).intValue();
		int mTop = 4 * TycApplication.devwidth / 375;
		int mLeft = -1 * TycApplication.devwidth / 375;
		int visibleTextW = BigDecimal.valueOf(17 * TycApplication.devwidth / 375).intValue();
		int visibleTextM1 = 3 * TycApplication.devwidth / 375;
		int visibleTextM2 = -7 * TycApplication.devwidth / 750;
		int visibleTextS = BigDecimal.valueOf(12.5 * TycApplication.devwidth / 375.0).intValue();
		int visibleTextP = 5 * TycApplication.devwidth / 375;
		int index = 0;
		boolean visibleText = false;

		int size = 0;
		if (footerMenus != null) {
			size = footerMenus.size();
		}

		for (TextView view : menuDots) {
			visibleText = (index < size) && ("funbag".equals(footerMenus.get(index).getName()));
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.width = visibleText ? ViewGroup.LayoutParams.WRAP_CONTENT : visibleW;
			params.height = visibleText ? visibleTextW : visibleW;
			params.topMargin = visibleText ? visibleTextM1 : mTop;
			params.leftMargin = visibleText ? visibleTextM2 : mLeft;
			
			if (visibleText) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setCornerRadius(visibleW);
				drawable.setColor(resources.getColor(R.color.ld_tabbar_dot));
				
				view.setPadding(visibleTextP, 0, visibleTextP, 0);
				view.setMinWidth(visibleTextW);
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, visibleTextS);
				view.setBackground(drawable);
			} else {
				view.setBackgroundResource(R.drawable.ld_tabbar_dot);
			}
			
			view.setLayoutParams(params);
			index++;
		}
	}

	/**
	 * Builds the tab bar once per welcome; later calls are ignored unless a tab-bar reset is
	 * running, in which case resetMenus takes over. An empty or null list installs the single
	 * default menu. showHome calls this with null, so menus not ready by then are replaced by the
	 * default and later server menus are ignored.
	 */
	private void initMenus(List<PreviewInfo> menuList) {
		if (isInResetTabbar) {
			resetMenus(menuList);
			return;
		}
		
		if (isMenuInit) {
			return;
		}
		
		synchronized (MainActivity.class) {
			if (!isMenuInit) {
				if ((menuList == null) || (menuList.size() <= 0)) {
					initMenusOfDef();
				} else {
					footerMenus = menuList;
				}
				
				initMenusInfo();
				isMenuInit = true;
			}
		}
	}

	/**
	 * Lays out each of the five slots from footerMenus. Flag bit 1 means icons come from
	 * downloaded bitmaps; without it, local drawables named menu_ plus the code are looked up,
	 * with suffix 1 for unselected and 2 for selected, or no suffix for a center item. Flag bit 2
	 * marks a center item: its slot turns invisible to keep the spacing and the raised center view
	 * shows its icon. Slots past the list are removed.
	 */
	private void initMenusInfo() {
		tabIndex = -1;
		keybackFunc = null;
		if ((footerMenus == null) || (footerMenus.size() <= 0)) {
			return;
		}
		
		int size = footerMenus.size();
		boolean visibleCenter = false;
		
		List<String> info = new ArrayList<String>();
		for (int i = 0; i < menuViewItems.length; i++) {
			if (i < size) {
				PreviewInfo menu = footerMenus.get(i);
				if ((menu.getIndex() & 1) != 1) {
					String iconName = "menu_" + menu.getName();
					if ((menu.getIndex() & 2) == 2) {
						int iconRes = resources.getIdentifier(iconName, "drawable", TycApplication.packageName);
						menu.setWidth(iconRes);
						menu.setHeight(0);
					} else {
						int iconRes = resources.getIdentifier(iconName + "1", "drawable", TycApplication.packageName);
						menu.setHeight(iconRes);
						iconRes = resources.getIdentifier(iconName + "2", "drawable", TycApplication.packageName);
						menu.setWidth(iconRes);
					}
				}
				
				int mBottom = bottomPx;
				int h = iconHeight;
				int mTop = 0;
				
				// A center icon is larger and lifted: on a 750-pixel-wide screen footHeight is 96,
				// the icon 100 and its bottom margin 13, so the top margin is 96 - 100 - 13 = -17.
				if ((menu.getIndex() & 2) == 2) {
					visibleCenter = true;
					int ipx = 50 * TycApplication.devwidth / 375;
					mBottom = 13 * TycApplication.devwidth / 750;
					mTop = footHeight - ipx - mBottom;
					h = ipx;
					
					menuTexts[i].setVisibility(View.GONE);
					menuViewItems[i].setVisibility(View.INVISIBLE);
				} else {
					h = iconHeight;
					menuTexts[i].setVisibility(View.VISIBLE);
					menuViewItems[i].setVisibility(View.VISIBLE);
				}
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuImages[i].getLayoutParams();
				params.width = h;
				params.height = h;
				params.topMargin = mTop;
				params.bottomMargin = mBottom;
				
				menuImages[i].setLayoutParams(params);
				setMenuIcon(i, i == 0);
				menuTexts[i].setText(menu.getUrl() == null ? "" : menu.getUrl());
				menuViewItems[i].setVisibility((menu.getIndex() & 2) == 2 ? View.INVISIBLE : View.VISIBLE);
				info.add(menu.getName());
			} else {
				menuViewItems[i].setVisibility(View.GONE);
			}
			
			menuDots[i].setVisibility(View.GONE);
		}
		
		// A single menu hides the whole footer.
		if (size > 1) {
			if (visibleCenter) {
				menuCenterView.setVisibility(View.VISIBLE);
			} else {
				menuCenterView.setVisibility(View.GONE);
			}
			main_footer.setVisibility(View.VISIBLE);
		} else {
			main_footer.setVisibility(View.GONE);
			menuCenterView.setVisibility(View.GONE);
		}
		
		// Comma-joined codes, compared with the new codes in resetTabbar to skip a reset that
		// changes nothing.
		tabbarCodes = String.join(",", info);
		initMenuDots();
		setTabSelection(0, 0);
	}

	/**
	 * Default menu of one task entry pointing at home/index.htm, used when no usable server menus
	 * exist.
	 */
	private void initMenusOfDef() {
		DataUtils.parseIntOrZero(TycApplication.channelCode);
		DeviceStore.isValidCode(TycApplication.channelCode);
		footerMenus = new ArrayList<PreviewInfo>();
		footerMenus.add(new PreviewInfo(resources.getString(R.string.menu_text_task), "task", "home/index.htm", R.drawable.menu_task2, R.drawable.menu_task1));
	}
	
	/**
	 * Prepares the exit dialog and registers mReceiver with the application context's local
	 * broadcast manager for every action it handles; onDestroy unregisters it.
	 */
	private void initReceiverAndTips() {
		if (exitWarn == null) {
			exitWarn = new ExitWarnDialog(this, 1);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.actionCloseResult);
		filter.addAction(AppConstants.actionWeixinLogin);
		filter.addAction(AppConstants.actionTpResult);
		filter.addAction(AppConstants.actionWeixinShare);
		filter.addAction(AppConstants.actionSyncTabbarDot);
		filter.addAction(AppConstants.actionTabbarResetResult);
		filter.addAction(AppConstants.actionAdResult);
		
		Context ctx = TycApplication.getAppContext();
		LocalBroadcastManager.getInstance(ctx).registerReceiver(mReceiver, filter);
	}

	/**
	 * Binds header, footer and tab views and scales them from a 375-wide design: on a
	 * 1080-pixel-wide screen header, footer and mask are 48*1080/375 = 138 px high. The slot
	 * arrays are built here in home-to-fifth order, which every tab index relies on.
	 */
	private void initViews() {
		int headerH = 48 * TycApplication.devwidth / 375;
		View header = findViewById(R.id.main_header);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = headerH;
		header.setLayoutParams(params);
		
		int headerP = 15 * TycApplication.devwidth / 375;
		btn_right = header.findViewById(R.id.btn_right);
		btn_right.setMinWidth(headerH);
		btn_right.setMaxWidth(TycApplication.devwidth / 3);
		btn_right.setPadding(headerP, 0, headerP, 0);
		btn_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * TycApplication.devwidth / 375);
		
		main_footer = findViewById(R.id.main_footer);
		params = main_footer.getLayoutParams();
		params.height = headerH;
		main_footer.setLayoutParams(params);
		
		footHeight = headerH;
		
		menu_mask = findViewById(R.id.menu_mask);
		params = menu_mask.getLayoutParams();
		params.height = headerH;
		menu_mask.setLayoutParams(params);
		
		headerTitleText = findViewById(R.id.main_header_title);
		mainNoticeView = findViewById(R.id.main_notice);
		headerTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * TycApplication.devwidth / 375);
		
		main_menu_home = findViewById(R.id.main_menu_home);
		main_menu_second = findViewById(R.id.main_menu_second);
		main_menu_third = findViewById(R.id.main_menu_third);
		main_menu_fourth = findViewById(R.id.main_menu_fourth);
		main_menu_fifth = findViewById(R.id.main_menu_fifth);
		menuViewItems = new View[] { main_menu_home, main_menu_second, main_menu_third, main_menu_fourth, main_menu_fifth };
		
		menuHomeImageView = findViewById(R.id.menu_image_home);
		menuSecondImageView = findViewById(R.id.menu_image_second);
		menuThirdImageView = findViewById(R.id.menu_image_third);
		menuFourthImageView = findViewById(R.id.menu_image_fourth);
		menuFifthImageView = findViewById(R.id.menu_image_fifth);
		
		menuHomeText = findViewById(R.id.menu_text_home);
		menuSecondText = findViewById(R.id.menu_text_second);
		menuThirdText = findViewById(R.id.menu_text_third);
		menuFourthText = findViewById(R.id.menu_text_fourth);
		menuFifthText = findViewById(R.id.menu_text_fifth);
		
		menuCenterView = findViewById(R.id.menu_center);
		menuCenterImgView = findViewById(R.id.menu_center_img);
		menuCenterText = findViewById(R.id.menu_center_text);
		
		bottomPx = 5 * TycApplication.devwidth / 375;
		iconHeight = 22 * TycApplication.devwidth / 375;
		menuImages = new ImageView[] { menuHomeImageView, menuSecondImageView, menuThirdImageView, menuFourthImageView, menuFifthImageView };
		
		for (ImageView image : menuImages) {
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) image.getLayoutParams();
			rp.height = (rp.width = iconHeight);
			rp.bottomMargin = bottomPx;
			image.setLayoutParams(rp);
		}
		
		int fontS = 10 * TycApplication.devwidth / 375;
		menuTexts = new TextView[] { menuHomeText, menuSecondText, menuThirdText, menuFourthText, menuFifthText };
		
		for (TextView menu : menuTexts) {
			menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontS);
			RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) menu.getLayoutParams();
			tp.bottomMargin = bottomPx;
			menu.setLayoutParams(tp);
		}
		
		menuDots = new TextView[] { findViewById(R.id.menu_dot_home), findViewById(R.id.menu_dot_second), findViewById(R.id.menu_dot_third),
				findViewById(R.id.menu_dot_fourth), findViewById(R.id.menu_dot_fifth) };
		
		int centerH = 100 * TycApplication.devwidth / 750;
		int mBottom = 13 * TycApplication.devwidth / 750;
		LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams) menuCenterImgView.getLayoutParams();
		centerParams.height = centerH;
		centerParams.width = centerH;
		centerParams.bottomMargin = mBottom;
		
		menuCenterImgView.setLayoutParams(centerParams);
		menuCenterH = centerH + mBottom;
		splashADContainer = findViewById(R.id.splash_ad_container);
	}

	/**
	 * Requests one splash ad per position at once. Waterfall positions are sorted by
	 * SortableItem's ordering and the configured default position goes first. A timeout of
	 * fetchDelay + 200 ms, or 2000 ms without a delay, ends bidding through message 1004, so
	 * fetchDelay 3000 gives 3200 ms. Each loaded ad becomes an AdHolder with its eCPM as priority;
	 * bidding positions with no ad report code 2.
	 */
	private void loadAdvSub(AdPosition config) {
		if (config == null) {
			return;
		}
			
		final List<SortableItem> posItems = new ArrayList<SortableItem>();
		JSONArray posArr = config.getWaterfalls();
		if (posArr != null) {
			for (int i = 0; i < posArr.length(); i++) {
				JSONObject json = posArr.optJSONObject(i);
				posItems.add(new SortableItem(json.optString("posId"), 1, json.optInt("ecpm"), false));
			}
		}

		if (!posItems.isEmpty()) {
			Collections.sort(posItems);
		}

		String defaultPosId = config.getPosId();
		if (!TextUtils.isEmpty(defaultPosId)) {
			posItems.add(0, new SortableItem(defaultPosId, 1, 0, true));
		}

		if (!posItems.isEmpty()) {
			// Makes showHome wait until the ad closes.
			isInAdv = true;

			mCurrBiddingNums = posItems.size();

			long timeout = 2000L;
			if (config.getFetchDelay() > 0) {
				timeout = config.getFetchDelay() + 200;
			}
			mHandler.sendEmptyMessageDelayed(1004, timeout);

			for (SortableItem item : posItems) {
				SplashAd splashAd = new SplashAd(item, new SplashAdListener() {
					public void onADLoaded(SortableItem item, SplashAD splashAD, SplashAd splashAd, long expireTimestamp) {
						if ((splashAD != null) && (item != null)) {
							final AdHolder holder = new AdHolder();
							holder.setAd(splashAD);
							holder.setType(1);
							holder.setPosId(item.getName());
							holder.setPriority(splashAD.getECPM());
							holder.setBidding(item.isBidding());
							holder.setTimestamp(expireTimestamp);
							holder.setSplashAd(splashAd);

							appendNewAdv(holder);
						}
					}

					public void onADExposure() {}

					public void onADTick(long millisUntilFinished) {}

					public void onADDismissed() {}

					public void onNoAD(SortableItem item, SplashAD splashAD, AdError error) {
						if ((item != null) && (item.isBidding())) {
							BiddingReporter.reportBidResult(splashAD, 2, 0, 0, false);
						}
					}

					public void onADPresent() {}

					public void onADClicked() {}
				});

				SplashAD sgAd = new SplashAD(this, item.getName(), splashAd, config.getFetchDelay());
				splashAd.bindAd(sgAd);
				sgAd.fetchFullScreenAdOnly();
			}
		}
	}

	/**
	 * Downloads the welcome image on a worker thread and decodes it unless home or another welcome
	 * image is already shown. It appears no earlier than 500 ms after welStartTime: a decode done
	 * at 200 ms waits 300 ms more, one done at 450 ms shows at once because waits under 100 ms are
	 * skipped. isInLoadWelImg stays true until updateWelImg runs, so the home poll waits for it.
	 */
	private void loadNewWel() {
		if (!TextUtils.isEmpty(this.newWelUrl)) {
			isInLoadWelImg = true;
			new Thread(new Runnable() {
				public void run() {
					String localPath = FileDownloader.downloadFile(newWelUrl);
					if ((!TextUtils.isEmpty(localPath)) && (!isShowHome) && (!isShowWelcome)) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 1;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						newBitmap = BitmapFactory.decodeFile(localPath, options);
						if (!isIntoHome) {
							long timeDiff = System.currentTimeMillis() - welStartTime;
							timeDiff = 500L - timeDiff;
							if (timeDiff >= 100L) {
								mHandler.sendEmptyMessageDelayed(1000, timeDiff);
							} else {
								mHandler.sendEmptyMessage(1000);
							}
							return;
						}
					}
					isInLoadWelImg = false;
				}
			}).start();
		}
	}

	/**
	 * Shows the right header button for the current tab when its entry has a name; a missing color
	 * uses the default black, which is also the fallback passed to toColorOrDefault.
	 */
	private void modifyRightBtn() {
		JSONObject btnInfo = headerBtnMap.get(Integer.valueOf(tabIndex));
		String text = "";
		String textColor = "";
		if (btnInfo != null) {
			text = btnInfo.optString("name");
			textColor = btnInfo.optString("color");
		}
		if (TextUtils.isEmpty(text)) {
			btn_right.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(textColor)) {
				btn_right.setTextColor(resources.getColor(R.color.font_all_black));
			} else {
				btn_right.setTextColor(DataUtils.toColorOrDefault(textColor, resources.getColor(R.color.font_all_black)));
			}
			btn_right.setText(text);
			btn_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends onShow only when home is on screen and the main page has loaded; it is called from
	 * both events, so whichever happens second triggers it.
	 */
	private void notifyPageShowFunc() {
		if ((isShowHome) && (isMainPageOk)) {
			callPageFunc("onShow", "", false);
		}
	}

	/**
	 * Ends the reset and, when the requester left a notify flag, broadcasts the result back with
	 * that flag and the login flag; mReceiver passes it to dealTabbarResetResult for the matching
	 * instance.
	 */
	private void notifyTabbarResetResult() {
		isInResetTabbar = false;
		if (!TextUtils.isEmpty(tabbarResetNotifyFlag)) {
			Intent intent = new Intent(AppConstants.actionTabbarResetResult);
			intent.putExtra("receFlag", tabbarResetNotifyFlag);
			intent.putExtra("isOnekeyLogin", isOnekeyLogin);
			LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(intent);
		}
	}

	/**
	 * Updates badges from page data; an empty string hides them all. Each count key maps to a tab
	 * code: funboxNum to funbox, marketNum to market, funbagNum to funbag and myNum to my, and
	 * codes missing from the current menus are skipped. Only the funbag badge shows a number,
	 * capped at 99, so 150 shows 99.
	 */
	private void onDealSyncTabbarDot(String syncData) {
		if ((menuDots == null) || (isInResetTabbar)) {
			return;
		}
		
		if (TextUtils.isEmpty(syncData)) {
			for (TextView dotView : menuDots) {
				dotView.setVisibility(View.GONE);
			}
			
			return;
		}
		
		try {
			JSONObject json = new JSONObject(syncData);
			if (json.has("funboxNum")) {
				int tabIndex = getTabIndexByCode("funbox", -1);
				if (tabIndex > -1) {
					int num = json.optInt("funboxNum");
					menuDots[tabIndex].setVisibility((num > 0) ? View.VISIBLE : View.GONE);
				}
			}
			
			if (json.has("marketNum")) {
				int tabIndex = getTabIndexByCode("market", -1);
				if (tabIndex > -1) {
					int num = json.optInt("marketNum");
					menuDots[tabIndex].setVisibility((num > 0) ? View.VISIBLE : View.GONE);
				}
			}
			
			if (json.has("funbagNum")) {
				int num = json.optInt("funbagNum");
				int tabIndex = getTabIndexByCode("funbag", -1);
				if (tabIndex > -1) {
					num = (num > 99) ? 99 : num;
					menuDots[tabIndex].setVisibility((num > 0) ? View.VISIBLE : View.GONE);
					menuDots[tabIndex].setText(String.valueOf(num));
				}
			}
			
			if (json.has("myNum")) {
				int tabIndex = getTabIndexByCode("my", -1);
				if (tabIndex > -1) {
					int num = json.optInt("myNum");
					menuDots[tabIndex].setVisibility((num > 0) ? View.VISIBLE : View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the page a tab was tapped, whether it was already selected, and the scroll offset to
	 * apply.
	 */
	private void onTabClickFunc(boolean sameTab, int scrollY) {
		if (mH5View != null) {
			mH5View.loadJavascript("syncPageContent('onTabClick'," + (sameTab ? "true" : "false") + "," + scrollY + ")");
		}
	}

	/**
	 * count only decides whether multiple selection is allowed; the result returns to
	 * onActivityResult with type as the request code.
	 */
	private void openAlbumFunc(int type, int count) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
		startActivityForResult(intent, type);
	}

	/**
	 * A denied permission does nothing; a capture failure shows a toast.
	 */
	private void openCameraFunc(final int type) {
		checkPermissionGranted(cameraRequestCode, new PermissionListener() {
			public void onFailed() {}

			public void onSucceed() {
				try {
					PhotoUtils.capturePhoto(MainActivity.this, type);
				} catch (Exception e) {
					PhotoUtils.showToast(getApplicationContext(), "相机无法调用");
				}
			}
		});
	}

	/**
	 * Loads a page into the current web view; addresses not starting with http are made absolute
	 * through ApiHost. The back-key function is cleared whenever a non-empty parameter arrives,
	 * even one that fails to parse.
	 */
	private void openLocalPage(String paramFromJs) {
		if (!TextUtils.isEmpty(paramFromJs)) {
			try {
				JSONObject json = new JSONObject(paramFromJs);
				String url = json.optString("url");
				if (!url.startsWith("http")) {
					url = ApiHost.toFullUrl(url);
				}
				if (mH5View != null) {
					mH5View.loadUrl(url, json.optBoolean("pullDownEnabled", false));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			keybackFunc = null;
		}
	}

	/**
	 * Fits the content to the visible area when the keyboard opens in full-screen mode, adding the
	 * status bar back because the visible frame leaves it out. With a 2340 px root, 1400 px
	 * visible and an 80 px bar, usable height is 1480, the difference 860, and the content becomes
	 * 1480 px; when the difference is not positive it returns to the full root height. Runs only
	 * when the usable height changed.
	 */
	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight() + TycApplication.barHeight;
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			if (heightDifference > 0) {
				frameLayoutParams.height = (usableHeightSansKeyboard - heightDifference);
			} else {
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	/**
	 * Maps a server menu object onto PreviewInfo: code to name, name to url and path, url to
	 * description, icon to title, iconUnsel to subtitle and flag to index.
	 */
	private PreviewInfo parseMenuInfo(JSONObject jsonObject) {
		PreviewInfo result = new PreviewInfo();
		result.setName(jsonObject.optString("code"));
		result.setUrl(jsonObject.optString("name"));
		result.setDescription(jsonObject.optString("url"));
		result.setTitle(jsonObject.optString("icon"));
		result.setSubtitle(jsonObject.optString("iconUnsel"));
		result.setPath(result.getUrl());
		result.setIndex(jsonObject.optInt("flag"));
		return result;
	}

	/**
	 * Checks menus and downloads their icons before the tab bar is built. With needCache false the
	 * given array is ignored and the cached one is used if present and its endTime, in epoch
	 * seconds, is 0 or still ahead. A menu with flag bit 1 needs icon URLs, one for a center item
	 * and two otherwise. Without bit 1 only the codes index, task, shop and my keep local icons;
	 * any other code is switched to downloaded icons and needs both URLs. A missing URL makes the
	 * whole set fall back to the default menu.
	 */
	private void prepareMenuInfo(JSONArray menus, boolean needCache) {
		String localJson = "";
		long localEndTime = 0;

		isPrepareOk = true;
		if (!needCache) {
			localJson = preferences.getString("menuItems", "");
			localEndTime = preferences.getLong("menuEndTime", 0);
			long currTime = System.currentTimeMillis() / 1000L;

			if ((!TextUtils.isEmpty(localJson)) && ((localEndTime == 0) || (currTime < localEndTime))) {
				try {
					menus = new JSONArray(localJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		List<String> urls = new ArrayList<String>();
		List<PreviewInfo> menuList = new ArrayList<PreviewInfo>();

		if ((menus != null) && (menus.length() > 0)) {
			for (int i = 0; i < menus.length(); i++) {
				JSONObject object = menus.optJSONObject(i);
				if (object != null) {
					PreviewInfo previewInfo = parseMenuInfo(object);
					int index = previewInfo.getIndex();
					if ((index & 1) == 1) {
						if ((index & 2) == 2) {
							if (DataUtils.isBlank(previewInfo.getTitle())) {
								isPrepareOk = false;
								break;
							}
							urls.add(previewInfo.getTitle());
						} else {
							if ((DataUtils.isBlank(previewInfo.getTitle())) || (DataUtils.isBlank(previewInfo.getSubtitle()))) {
								isPrepareOk = false;
								break;
							}
							urls.add(previewInfo.getTitle());
							urls.add(previewInfo.getSubtitle());
						}
					} else {
						// Surrounding commas make the lookup match whole codes only, so a code
						// such as ask does not match task.
						String codeKey = "," + previewInfo.getName() + ",";
						String defaultCodes = ",index,task,shop,my,";
						if (!defaultCodes.contains(codeKey)) {
							if ((DataUtils.isBlank(previewInfo.getTitle())) || (DataUtils.isBlank(previewInfo.getSubtitle()))) {
								isPrepareOk = false;
								break;
							}
							index |= 1;
							urls.add(previewInfo.getTitle());
							urls.add(previewInfo.getSubtitle());
						}
					}
					previewInfo.setIndex(index);
					menuList.add(previewInfo);
				}
			}
		}
		
		if (isPrepareOk) {
			if (!urls.isEmpty()) {
				// Downloads each icon in order and stops at the first failure, which marks the set
				// unusable. Each bitmap goes to the first menu whose selected or unselected URL
				// equals it. The bar is built only if it was not built meanwhile or a reset is
				// running.
				new Thread(() -> {
					for (String url : urls) {
						String localPath = FileDownloader.downloadFile(url);
						if (TextUtils.isEmpty(localPath)) {
							isPrepareOk = false;
							break;
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 1;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
						for (PreviewInfo itemInfo : menuList) {
							if (url.equals(itemInfo.getTitle())) {
								itemInfo.setImage(bitmap);
								break;
							}
							if (url.equals(itemInfo.getSubtitle())) {
								itemInfo.setThumbnail(bitmap);
								break;
							}
						}
					}
					if ((!isMenuInit) || (isInResetTabbar)) {
						initMenusInUIThread(menuList);
					}
				}).start();
			} else {
				initMenus(menuList);
			}
		} else {
			initMenus(null);
		}
		
		// Splash ads start after the first menu result, not after a tab-bar reset.
		if (!isInResetTabbar) {
			loadAdv();
		}
	}

	/**
	 * Clears the current fragment and web view and removes every tab fragment in one transaction;
	 * commitAllowingStateLoss lets this run even after state was saved.
	 */
	private void removeFragments() {
		mCurrentFragment = null;
		mH5View = null;
		if (fragmentManager == null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (homeFragment != null) {
			fragmentTransaction.remove(homeFragment);
			homeFragment = null;
		}
		if (secondFragment != null) {
			fragmentTransaction.remove(secondFragment);
			secondFragment = null;
		}
		if (thirdFragment != null) {
			fragmentTransaction.remove(thirdFragment);
			thirdFragment = null;
		}
		if (fourthFragment != null) {
			fragmentTransaction.remove(fourthFragment);
			fourthFragment = null;
		}
		if (fifthFragment != null) {
			fragmentTransaction.remove(fifthFragment);
			fifthFragment = null;
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Puts every non-center icon back to its unselected image.
	 */
	private void resetMenuIcon() {
		if ((footerMenus == null) || (footerMenus.size() <= 0)) {
			return;
		}
		
		int size = footerMenus.size();
		for (int i = 0; i < menuImages.length; i++) {
			if (i < size) {
				PreviewInfo menu = footerMenus.get(i);
				if ((menu != null) && ((menu.getIndex() & 2) != 2)) {
					setMenuIcon(i, false);
				}
			}
		}
	}

	/**
	 * Replaces the tab bar: fragments are removed, so each tab reloads on its next visit, then the
	 * bar is rebuilt and tab 0 selected. An empty list keeps the current bar. The requester is
	 * told the result either way.
	 */
	private void resetMenus(List<PreviewInfo> menuList) {
		if ((menuList == null) || (menuList.isEmpty())) {
			isInResetTabbar = false;
		} else {
			isInitFinished = false;
			isMainPageOk = false;
			
			removeFragments();
			footerMenus = menuList;
			
			initMenusInfo();
			isInResetTabbar = false;
			isInitFinished = true;
		}
		
		notifyTabbarResetResult();
	}

	/**
	 * Tracks the guide page in view for onPageScrollStateChanged.
	 */
	private void setCurrentDot(int position) {
		currentIndex = position;
	}

	private void setGuided() {
		//no-op
	}

	/**
	 * Chooses the icon for a slot. A center item shows one icon in both the slot and the raised
	 * center view; other items show the selected or unselected icon. Downloaded bitmaps come from
	 * image and thumbnail, local ones from the width and height drawable ids.
	 */
	private void setMenuIcon(int index, boolean isSelect) {
		if (index >= footerMenus.size()) {
			return;
		}
		
		PreviewInfo menu = footerMenus.get(index);
		if ((menu.getIndex() & 2) == 2) {
			if ((menu.getIndex() & 1) == 1) {
				menuImages[index].setImageBitmap(menu.getImage());
				menuCenterImgView.setImageBitmap(menu.getImage());
			} else {
				menuImages[index].setImageResource(menu.getWidth());
				menuCenterImgView.setImageResource(menu.getWidth());
			}
		} else {
			if ((menu.getIndex() & 1) == 1) {
				menuImages[index].setImageBitmap(isSelect ? menu.getImage() : menu.getThumbnail());
			} else {
				menuImages[index].setImageResource(isSelect ? menu.getWidth() : menu.getHeight());
			}
		}
	}

	/**
	 * Switches tabs. Returns false without changes for a missing slot, the farm code, or a menu
	 * with flags 2 and 4 both set, which doCenterViewClick opens as a page instead. A first visit
	 * adds the fragment with the menu's page address; a revisit shows it, lets it check its cache,
	 * takes its web view and tells the page whether the same tab was tapped and where to scroll.
	 */
	private boolean setTabSelection(int index, int scrollY) {
		PreviewInfo menu = getFooterMenuByTabIndex(index);
		if ((menu == null) || ("farm".equals(menu.getName()))) {
			return false;
		}
		if ((menu.getIndex() & 6) == 6) {
			return false;
		}
		clearCurrSelection();
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Compared before tabIndex is updated, which is why tabIndex starts at -1.
		boolean sameTab = (tabIndex == index);
		hideFragments(fragmentTransaction, sameTab);
		tabIndex = index;
		
		String siteUrl = menu.getDescription();
		setMenuIcon(index, true);
		
		if (index == 0) {
			menuHomeText.setTextColor(resources.getColor(R.color.menu_tab_selected));
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				homeFragment.setSiteUrl(siteUrl);
				fragmentTransaction.add(R.id.content, homeFragment);
			} else {
				fragmentTransaction.show(homeFragment);
				homeFragment.checkPageCache(sameTab);
				
				mH5View = homeFragment.getH5View();
				onTabClickFunc(sameTab, scrollY);
			}
			mCurrentFragment = homeFragment;
		} else if (index == 1) {
			menuSecondText.setTextColor(resources.getColor(R.color.menu_tab_selected));
			if (secondFragment == null) {
				secondFragment = new SecondFragment();
				secondFragment.setSiteUrl(siteUrl);
				fragmentTransaction.add(R.id.content, secondFragment);
			} else {
				fragmentTransaction.show(secondFragment);
				secondFragment.checkPageCache(sameTab);
				
				mH5View = secondFragment.getH5View();
				onTabClickFunc(sameTab, scrollY);
			}
			mCurrentFragment = secondFragment;
		} else if (index == 2) {
			menuThirdText.setTextColor(resources.getColor(R.color.menu_tab_selected));
			if (thirdFragment == null) {
				thirdFragment = new ThirdFragment();
				thirdFragment.setSiteUrl(siteUrl);
				fragmentTransaction.add(R.id.content, thirdFragment);
			} else {
				fragmentTransaction.show(thirdFragment);
				thirdFragment.checkPageCache(sameTab);
				
				mH5View = thirdFragment.getH5View();
				onTabClickFunc(sameTab, scrollY);
			}
			mCurrentFragment = thirdFragment;
		} else if (index == 3) {
			menuFourthText.setTextColor(resources.getColor(R.color.menu_tab_selected));
			if (fourthFragment == null) {
				fourthFragment = new FourthFragment();
				fourthFragment.setSiteUrl(siteUrl);
				fragmentTransaction.add(R.id.content, fourthFragment);
			} else {
				fragmentTransaction.show(fourthFragment);
				// Tabs 3 and 4 always pass true to checkPageCache, while tabs 0 to 2 pass sameTab.
				fourthFragment.checkPageCache(true);
				
				mH5View = fourthFragment.getH5View();
				onTabClickFunc(sameTab, scrollY);
			}
			mCurrentFragment = fourthFragment;
		} else if (index == 4) {
			menuFifthText.setTextColor(resources.getColor(R.color.menu_tab_selected));
			if (fifthFragment == null) {
				fifthFragment = new FifthFragment();
				fifthFragment.setSiteUrl(siteUrl);
				fragmentTransaction.add(R.id.content, fifthFragment);
			} else {
				fragmentTransaction.show(fifthFragment);
				fifthFragment.checkPageCache(true);
				
				mH5View = fifthFragment.getH5View();
				onTabClickFunc(sameTab, scrollY);
			}
			mCurrentFragment = fifthFragment;
		}
		
		modifyRightBtn();
		fragmentTransaction.commitAllowingStateLoss();
		return true;
	}

	/**
	 * Scales the image to cover the screen, centered horizontally and anchored to the bottom. A
	 * 1080x1920 image on a 1080x2340 screen has ratio 0.5625 against the screen's 0.4615, so it
	 * scales by height: 2340/1920 = 1.21875 gives 1316x2340, shifted left by (1080-1316)/2 = -118.
	 */
	private void setWelcomeImgBitmap(Bitmap newBitmap) {
		int bh = newBitmap.getHeight();
		int bw = newBitmap.getWidth();
		float scale = 1.0F;

		if (bw / (float) bh > TycApplication.devwidth / (float) TycApplication.devheight) {
			scale = TycApplication.devheight / (float) bh;
		} else {
			scale = TycApplication.devwidth / (float) bw;
		}
		int w = Math.round(bw * scale);
		int h = Math.round(bh * scale);
		int dx = w > TycApplication.devwidth ? (TycApplication.devwidth - w) / 2 : 0;
		int dy = h > TycApplication.devheight ? TycApplication.devheight - h : 0;

		Matrix matrix = new Matrix();
		matrix.preScale(scale, scale);
		matrix.postTranslate(dx, dy);

		img_welcome_new.setScaleType(ImageView.ScaleType.MATRIX);
		img_welcome_new.setImageMatrix(matrix);
		img_welcome_new.setImageBitmap(newBitmap);
		img_welcome_new.setVisibility(View.VISIBLE);
		img_welcome.setVisibility(View.GONE);
		img_welcome_bottom.setVisibility(View.GONE);
	}

	/**
	 * Records the request first, so an ad that blocks it can continue through closeSplashAd. Runs
	 * once per welcome: builds the default menus if none exist yet, marks startup finished for the
	 * back key, shows the guide or home, then hides and recycles the welcome image and hides the
	 * ad container.
	 */
	private void showHome() {
		isWillIntoHome = true;
		if ((isIntoHome) || (isInAdv)) {
			return;
		}
		isIntoHome = true;
		
		initMenus(null);
		isInitFinished = true;
		
		if (isGuide) {
			mGuideView.setVisibility(View.VISIBLE);
		} else {
			showHomePage();
		}
		
		if (img_welcome != null) {
			img_welcome.setVisibility(View.GONE);
			img_welcome_bottom.setVisibility(View.GONE);
			img_welcome_new.setVisibility(View.GONE);
			img_welcome_new.setImageBitmap(null);
			
			if (newBitmap != null) {
				newBitmap.recycle();
				newBitmap = null;
			}
		}
		
		if (splashADContainer != null) {
			splashADContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks home visible app-wide, leaves full-screen welcome mode, checks the clipboard for
	 * shares and may send onShow.
	 */
	private void showHomePage() {
		isShowHome = true;
		TycApplication.isShowHome = true;
		
		fullScreenMyPage(false, false, false);
		ClipboardShareHelper.checkClipboardShare();
		notifyPageShowFunc();
	}

	/**
	 * Shows the winning ad. Pending ads are cleared first so no other ad is shown, and the
	 * holder's ad reference is cleared once the ad is taken. The display time is saved in epoch
	 * seconds and sent with the next menu request.
	 */
	private void showSplashAD(AdHolder gdtAdHolder) {
		mSplashAds.clear();

		if ((isIntoHome) || (isShowHome) || (isFinished) || (gdtAdHolder == null)) {
			return;
		}
		
		SplashAD splashAD = gdtAdHolder.asSplash();
		mSplashAD = splashAD;
		if ((splashAD == null) || (splashADContainer == null) || (gdtAdHolder.getSplashAd() == null)) {
			closeSplashAd(false);
			return;
		}

		gdtAdHolder.getSplashAd().attach(this);
		gdtAdHolder.setAd(null);

		if (!splashAD.isValid()) {
			closeSplashAd(false);
			return;
		}

		splashADContainer.setVisibility(View.VISIBLE);
		if (img_welcome != null) {
			img_welcome.setVisibility(View.GONE);
		}
		if (img_welcome_bottom != null) {
			img_welcome_bottom.setVisibility(View.GONE);
		}
		if (img_welcome_new != null) {
			img_welcome_new.setVisibility(View.GONE);
		}
		splashAD.showFullScreenAd(splashADContainer);

		preferences.edit().putLong("lastSplashAdTime", System.currentTimeMillis() / 1000L).commit();
	}

	/**
	 * Begins the visible startup: starts the menu check, records the welcome start time, schedules
	 * the first home poll at 500 ms and runs a silent update check.
	 */
	private void startToWelcome() {
		checkFooterMenusFunc();

		welStartTime = System.currentTimeMillis();
		TycApplication.startTime = welStartTime;
		mHandler.sendEmptyMessageDelayed(2, 500L);

		UpdateManager.checkUpdate(false, false, null);
	}

	/**
	 * An unknown code selects tab 0.
	 */
	private void switchMenuFunc(String code, int scrollY) {
		int index = getTabIndexByCode(code);
		setTabSelection(index, scrollY);
	}

	/**
	 * Back key order: ignored until startup finishes; leaves the guide; runs the fragment's
	 * one-shot function unless it starts with syncPageContent('noback., which swallows the key;
	 * runs keybackFunc once; otherwise the exit dialog appears, and a second back while it shows
	 * exits the app.
	 */
	private void toKeyEventBack() {
		if (!isInitFinished) {
			return;
		}
		
		if (isGuide) {
			goHome();
			return;
		}
		
		if (mCurrentFragment != null) {
			String dlmethod = mCurrentFragment.getKeybackDlFunc();
			if (!TextUtils.isEmpty(dlmethod)) {
				if (dlmethod.startsWith("syncPageContent('noback.")) {
					return;
				}
				mCurrentFragment.clearKeybackDlFunc();
				mCurrentFragment.loadJavascript(dlmethod);
				return;
			}
			
			if (!TextUtils.isEmpty(keybackFunc)) {
				mCurrentFragment.loadJavascript(keybackFunc);
				keybackFunc = null;
				return;
			}
		}
		
		if (exitWarn != null) {
			if (exitWarn.isShowing()) {
				exitWarn.dismiss();
				ActivityTracker.getInstance().exit(0);
			} else {
				exitWarn.show(getString(R.string.exitapp), 0);
			}
		}
	}

	/**
	 * Starts identifier prefetch; on first run waits for the OAID result and stores both values
	 * before continuing, later runs continue at once.
	 */
	private void tryGetOaidAfterUserAllow() {
		OaidManager.getInstance().prefetch();
		
		if (isFirstIn) {
			OaidManager.getInstance().start(new OaidManager.OaidListener() {
				public void OnOaidAvalid(String oaid, String vndoaid) {
					DeviceStore.saveOaid(TycApplication.getAppContext(), oaid);
					DeviceStore.saveBrandOaid(TycApplication.getAppContext(), vndoaid);
					
					welcomeAfterUserAllow();
				}
			});
		} else {
			welcomeAfterUserAllow();
		}
	}

	/**
	 * Shows a downloaded welcome image and schedules home. It stays until 3500 ms after
	 * welStartTime but at least 2000 ms: at 800 ms elapsed it stays 2700 ms, at 2000 ms elapsed it
	 * stays 2000 ms. isShowWelcome then stops the home poll.
	 */
	private void updateWelImg() {
		isInLoadWelImg = false;
		if (isIntoHome) {
			return;
		}
		if (isShowWelcome) {
			return;
		}
		if ((newBitmap == null) || (img_welcome == null)) {
			return;
		}
				
		long remainTime = 3500L - (System.currentTimeMillis() - welStartTime);
		if (2000L >= remainTime) {
			remainTime = 2000L;
		}
		
		isShowWelcome = true;
		mHandler.sendEmptyMessageDelayed(3, remainTime);
		try {
			setWelcomeImgBitmap(newBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads files as multipart img[] parts typed JPEG on a worker thread, compressing through
	 * ThumbnailUtils when asked. The response is reparsed as JSON and passed raw to
	 * callback.uploadPic; a failed or non-JSON response passes an empty quoted string. Nothing
	 * reaches the page once the activity is finished.
	 */
	private void upload(final String[] files, final boolean isCompress) {
		if ((files == null) || (files.length == 0) || (DataUtils.isBlank(uploadUrl))) {
			mH5View.loadJavascript("syncPageContent('callback.uploadPic'," + "'')");
			return;
		}
		
		showProgressBar("上传中...", true);
		new Thread(new Runnable() {
			public void run() {
				List<FormFile> formFiles = new Vector<FormFile>();
				
				for (String path : files) {
					if (isCompress) {
						path = ThumbnailUtils.makeThumb(path);
					}
					formFiles.add(new FormFile(new File(path), "img[]", "image/jpeg"));
				}
				
				String response = "";
				try {
					response = HttpClient.httpPostMultipart(uploadUrl, null, formFiles);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				final String opResult = response;
				mHandler.post(new Runnable() {
					public void run() {
						closeProgressBar();
						if (isFinished) {
							return;
						}
						
						if (mH5View != null) {
							String jsonStr = "''";
							if (!TextUtils.isEmpty(opResult)) {
								try {
									JSONObject object = new JSONObject(opResult);
									jsonStr = object.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mH5View.loadJavascript("syncPageContent('callback.uploadPic'," + jsonStr + ")");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Routes picker and camera results by request code: 101 and 102 crop the album or camera image
	 * to 400x400 and return as 103, which uploads the cropped file uncompressed; 201 and 202
	 * upload album or camera images compressed. Canceled results are ignored.
	 */
	private void uploadAvatar(int type, int result, Intent data) {
		if (result != RESULT_OK) {
			return;
		}
		
		Uri srcFile = null;
		UploadImgInfo info = null;
		if (type == 101) {
			if (data == null) {
				return;
			}
			srcFile = data.getData();
			if (srcFile == null) {
				return;
			}
			
			info = new UploadImgInfo();
			info.setCut(true);
			info.setCutWidth(400);
			info.setCutHeight(400);
		} else if (type == 102) {
			String imgPath = PhotoUtils.getImagePath();
			info = new UploadImgInfo();
			info.setCut(true);
			info.setCutWidth(400);
			info.setCutHeight(400);
			
			srcFile = Uri.fromFile(new File(imgPath));
		} else if (type == 103) {
			String uploadFile = data.getStringExtra("uploadFile");
			if (TextUtils.isEmpty(uploadFile)) {
				return;
			}
			
			UploadFile file = UploadFile.fromJson(uploadFile);
			if ((file == null) || (TextUtils.isEmpty(file.getFilePath()))) {
			} else {
				upload(new String[] { file.getFilePath() }, false);
			}
			return;
		} else if (type == 201) {
			String[] files = PhotoUtils.copyPicked(this, data);
			if (files.length > 0) {
				upload(files, true);
			}
			return;
		} else if (type == 202) {
			upload(new String[] { PhotoUtils.getImagePath() }, true);
			return;
		} else {
			return;
		}
		// Only 101 and 102 reach the crop step; every other branch returns first.
		PhotoUtils.cropImage(this, 103, srcFile, info);
	}

	/**
	 * Resets the activity to its startup state and begins the privacy step; used from onCreate and
	 * on a restartApp intent. When consent is missing and the channel is valid, the server decides
	 * whether the dialog shows, with a 2500 ms fallback; with an invalid channel the dialog is
	 * always required.
	 */
	private void welcome() {
		if (cacheDialog != null) {
			cacheDialog.dismiss();
			cacheDialog = null;
		}
		
		if (img_welcome != null) {
			img_welcome_new.setVisibility(View.GONE);
			img_welcome.setImageResource(R.drawable.welcome);
			img_welcome.setVisibility(View.VISIBLE);
		}
		if (splashADContainer != null) {
			splashADContainer.setVisibility(View.GONE);
		}
		
		splashAdvCfg = null;
		hasShowAdv = false;
		isInAdv = false;
		mCurrBiddingNums = 0;
		mSplashAds.clear();
		mSplashAD = null;
		isAdCompareEnd = false;

		mH5View = null;
		keybackFunc = null;
		isMainPageOk = false;
		isInitFinished = false;
		isGuide = false;
		currentIndex = 0;
		isGoHome = false;
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		welStartTime = 0L;
		newWelUrl = "";
		isShowHome = false;
		isShowWelcome = false;
		newBitmap = null;
		
		removeFragments();
		tabIndex = -1;
		
		if (menu_mask != null) {
			menu_mask.setVisibility(View.GONE);
		}
		
		menuItems = null;
		footerMenus = null;
		isMenuInit = false;
		isMenuChecking = false;
		
		isWillIntoHome = false;
		isIntoHome = false;
		
		isInLoadWelImg = false;
		isInCheckDevice = false;
		showPrivacy = false;
		isPrivacyDlgShow = false;
		isInCheckPrivacy = false;
		isInResetTabbar = false;
		tabbarCodes = "";
		tabbarResetNotifyFlag = "";
		isOnekeyLogin = false;
		
		cacheDialog = null;
		
		/** set welcom page pic */
		img_welcome.setImageResource(R.drawable.welcome);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_welcome_bottom.getLayoutParams();
		// Bottom logo sized from a 1200-wide design keeping its 298:80 ratio: on a 1200-pixel-wide
		// screen it is 298x80 with a 120 px bottom margin.
		int mWidth = 298 * TycApplication.devwidth / 1200;
		int mHeight = mWidth * 80 / 298;
		int mBottom = 120 * TycApplication.devwidth / 1200;
		params.width = mWidth;
		params.height = mHeight;
		params.bottomMargin = mBottom;
		img_welcome_bottom.setLayoutParams(params);
		img_welcome_bottom.setImageResource(R.drawable.welcome_bottom);
		
		if (!preferences.getBoolean("agreePrivacy", false)) {
			if (DeviceStore.isValidCode(TycApplication.channelCode)) {
				checkPrivacyFlag();
				mHandler.sendEmptyMessageDelayed(1, 2500);
				return;
			}
			showPrivacy = true;
		}
		
		checkUserPrivacy();
		mHandler.sendEmptyMessageDelayed(18, 3000L);
	}

	/**
	 * The OAID callback may arrive off the UI thread, so the rest of startup is moved there.
	 */
	private void welcomeAfterUserAllow() {
		if (isMainLooper()) {
			welcomeAfterUserAllowOnUiThread();
		} else {
			runOnUiThread(() -> welcomeAfterUserAllowOnUiThread());
		}
	}
	
	/**
	 * First run is marked done here. With a device id already known startup continues at once;
	 * otherwise a device check starts and message 4 continues after 3000 ms, with
	 * onCheckDeviceFinished ignoring a second call.
	 */
	private void welcomeAfterUserAllowOnUiThread() {
		TycApplication.getAppContext().initDeviceAfterUserAllow();
		
		if (isFirstIn) {
			preferences.edit().putBoolean("isFirstIn", false).commit();
			isFirstIn = false;
		}
		
		if (TycApplication.devuid > 0) {
			onCheckDeviceFinished();
		} else {
			NoticeScheduler.checkDevice();
			mHandler.sendEmptyMessageDelayed(4, 3000L);
		}
	}

	/**
	 * Lets the base class act first, then calls the page on the UI thread.
	 */
	@Override
	public void callPageFunc(final String func, final String jsonData, final boolean isJson) {
		super.callPageFunc(func, jsonData, isJson);
		
		if ((mH5View == null) || (DataUtils.isBlank(func))) {
			return;
		}
		
		if (isMainLooper()) {
			doCallPageFunc(func, jsonData, isJson);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					doCallPageFunc(func, jsonData, isJson);
				}
			});
		}
	}

	/**
	 * Opens the first menu whose flags include both 2 and 4 as a new page without header, titled
	 * with its label.
	 */
	public void doCenterViewClick(View v) {
		PreviewInfo centerMenu = null;
		if (footerMenus != null) {
			for (int i = 0; i < footerMenus.size(); i++) {
				PreviewInfo menu = footerMenus.get(i);
				if ((menu != null) && ((menu.getIndex() & 6) == 6)) {
					centerMenu = menu;
					break;
				}
			}
		}
		if (centerMenu != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("url", centerMenu.getDescription());
				json.put("showHeader", false);
				json.put("title", centerMenu.getPath());

				openNewPageFunc(json.toString());
			} catch (JSONException e) {}
		}
	}

	/**
	 * Maps the tapped view to a tab. Only the third slot skips the animation when selection is
	 * refused; every tap also triggers a device check.
	 */
	public void doFooterMenuClick(View v) {
		if (isFinishing()) {
			return;
		}
		
		int clickId = v.getId();
		int index = -1;
		
		if (clickId == R.id.main_menu_home) {
			setTabSelection(0, 0);
			index = 0;
		} else if (clickId == R.id.main_menu_second) {
			setTabSelection(1, 0);
			index = 1;
		} else if (clickId == R.id.main_menu_third) {
			if (!setTabSelection(2, 0)) {
			} else {
				index = 2;
			}
		} else if (clickId == R.id.main_menu_fourth) {
			setTabSelection(3, 0);
			index = 3;
		} else if (clickId == R.id.main_menu_fifth) {
			setTabSelection(4, 0);
			index = 4;
		}
		
		doFooterMenuClickAnim(index);
		NoticeScheduler.checkDevice();
	}

	public void doMyRightClick(View v) {
		if (mH5View != null) {
			mH5View.loadJavascript("syncPageContent('" + "onRightBtnTap" + "')");
		}
	}

	/**
	 * Starts a WeChat login tagged with this instance. 1 from requestLogin means started, and
	 * message 17 closes the progress after one second if no answer came. Any other code ends the
	 * attempt and reports it to the page; 0 also shows the installation warning.
	 */
	@Override
	public void doMyWxLogin(boolean userInfo, String appId) {
		super.doMyWxLogin(userInfo, appId);
		if (isWxLogining) {
			return;
		}
		
		isWxLogining = true;
		int errCode = WxHelper.getInstance().requestLogin(appId, toString());
		if (errCode != 1) {
			isWxLogining = false;
			if (mH5View != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("errCode", errCode);
					mH5View.loadJavascript("syncPageContent('wxLoginResult','" + jsonObject.toString() + "')");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (errCode == 0) {
				showWarningInfo("请检查是否安装微信", 1);
			}
		} else {
			mHandler.sendEmptyMessageDelayed(17, 1000L);
		}
	}

	/**
	 * Finishes, then recycles the current web view.
	 */
	public void exit() {
		finish();
		if (mH5View != null) {
			mH5View.recycle();
		}
	}

	/**
	 * Marks the activity finished and removes the pending home poll.
	 */
	@Override
	public void finish() {
		super.finish();
		isFinished = true;
		mHandler.removeMessages(2);
	}

	public TyBaseFragment.H5InterfaceDelegate getH5Delegate() {
		return h5Delegate;
	}

	/**
	 * Without a login sign starts one-key login; otherwise opens the farm page, passing syncLogin
	 * through.
	 */
	public void goToFarmPage(boolean syncLogin) {
		if (TextUtils.isEmpty(TycApplication.prvSign)) {
			startOneKeyLogin(true);
		} else {
			openNewPageFunc("{\"url\":\"home/farm.htm?pgFlag=3\",\"showHeader\":false,\"syncLogin\":" + (syncLogin ? "true" : "false") + "}");
		}
		
		isInShaking = false;
	}

	/**
	 * With animation the mask is hidden when the animation ends.
	 */
	public void hideMask(boolean withAnim) {
		if (menu_mask.getVisibility() == View.GONE) {
			return;
		}
		
		menu_mask.clearAnimation();
		if (withAnim) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shareout_0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					menu_mask.setVisibility(View.GONE);
				}
			});
			menu_mask.setAnimation(anim);
		} else {
			menu_mask.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the splash ad once per welcome, only after the ad SDK started, a configuration
	 * arrived and home is not shown. A cached ad from AdPool is shown at once; otherwise the
	 * positions are requested. The configuration is consumed here.
	 */
	public synchronized void loadAdv() {
		if (!TycApplication.isGdtSdkStart) {
			return;
		}
		if (splashADContainer == null) {
			return;
		}
		
		AdPosition config = splashAdvCfg;
		if ((hasShowAdv) || (isIntoHome) || (isShowHome) || (config == null)) {
			return;
		}
		hasShowAdv = true;
		
		mSplashAds.clear();
		mCurrBiddingNums = 0;
		if ((splashADContainer != null) && (splashADContainer.getChildCount() > 0)) {
			splashADContainer.removeAllViews();
		}
		mSplashAD = null;
		splashAdvCfg = null;

		AdHolder gdtAdHolder = AdPool.peekCachedAd();
		if (gdtAdHolder != null) {
			isInAdv = true;
			showSplashAD(gdtAdHolder);
		} else {
			loadAdvSub(config);
		}
	}

	@Override
	public void netStateChanged() {
		super.netStateChanged();
		if (mH5View != null) {
			mH5View.netStateChanged();
		}
	}

	/**
	 * Adds a loaded ad unless bidding has ended, and ends bidding once as many ads have loaded as
	 * positions were requested: with three positions the third load triggers compareEnd.
	 */
	private void appendNewAdv(AdHolder gdtAdHolder) {
		if ((gdtAdHolder == null) || (isAdCompareEnd)) {
			return;
		}

		synchronized (mAdLock) {
			mSplashAds.add(gdtAdHolder);
		}

		if (mSplashAds.size() >= mCurrBiddingNums) { // no more ads
			compareEnd();
		}
	}

	/**
	 * Watches layout changes of the content view's first child so its height can follow the
	 * keyboard in full-screen mode.
	 */
	private void assistActivity(Activity activity) {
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
	 * White background with the welcome bitmap centered on top.
	 */
	private Drawable buildDefDrawable() {
		GradientDrawable rect = new GradientDrawable();
		rect.setShape(GradientDrawable.RECTANGLE);
		rect.setColor(resources.getColor(R.color.font_white));
		
		BitmapDrawable bmp = (BitmapDrawable) resources.getDrawable(R.drawable.welcome, null);
		bmp.setGravity(Gravity.CENTER);

		Drawable[] layers = new Drawable[] { rect, bmp };
		LayerDrawable layerDraw = new LayerDrawable(layers);
		layerDraw.setLayerInset(1, 0, 0, 0, 0);
		
		return layerDraw;
	}

	/**
	 * Returns null for an index past maxIndex; otherwise a full-size image view cropped to fill.
	 */
	private ImageView buildGuideImg(int index) {
		if (index > maxIndex) {
			return null;
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView img = new ImageView(this);
		img.setLayoutParams(params);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		Bitmap bitmap = guides[index];
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
			guides[index] = bitmap;
		}
		
		return img;
	}

	public void setH5View(H5View h5) {
		mH5View = h5;
	}

	/**
	 * Only the picker, camera and crop request codes are passed on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 101) || (requestCode == 102) || (requestCode == 103) || (requestCode == 201) || (requestCode == 202)) {
			uploadAvatar(requestCode, resultCode, data);
		}
	}

	/**
	 * Reached from welcomeAfterUserAllowOnUiThread or from message 4; the flag lets only the first
	 * start the welcome phase.
	 */
	public synchronized void onCheckDeviceFinished() {
		if (isInCheckDevice) {
			return;
		}
		isInCheckDevice = true;
		if (isMainLooper()) {
			startToWelcome();
		} else {
			runOnUiThread(() -> {
				startToWelcome();
			});
		}
	}

	/**
	 * Order matters: the no-title and full-screen requests come before setContentView, the status
	 * bar height before the keyboard helper, and preferences and resources before initViews and
	 * welcome, which read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置为无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityTracker.mainActivity = this;
		ActivityTracker.setCurrentActivity(this);
		
		fullScreenMyPage(true, true, true, true);

		setContentView(R.layout.main_activity);

		getStatusBarHeight();
		if (isFullScreen) {
			assistActivity(this);
		}

		preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		fragmentManager = getFragmentManager();
		resources = getResources();
		
		img_welcome = findViewById(R.id.img_welcome);
		img_welcome_bottom = findViewById(R.id.img_welcome_bottom);
		img_welcome_new = findViewById(R.id.img_welcome_new);
		headerBtnMap = new HashMap<Integer, JSONObject>();
		
		mGuideView = findViewById(R.id.my_guide);
		pager = findViewById(R.id.guideViewPager);
		group = findViewById(R.id.guidePointGroup);

		dm = getResources().getDisplayMetrics();
		dotSizeCurrent = dip2px(10);
		dotSize = dip2px(6);

		initViews();
		initReceiverAndTips();

		welcome();
		getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mReceiver != null) {
			try {
				Context ctx = TycApplication.getAppContext();
				LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back is always consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toKeyEventBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A redirect intent switches to the tab named by code; restartApp resets the base state and
	 * reruns startup.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent != null) {
			String actionType = intent.getStringExtra("actionType");
			String code = intent.getStringExtra("code");
			if ("redirect".equals(actionType) && (!TextUtils.isEmpty(code))) {
				switchMenuFunc(code, 0);
			} else if ("restartApp".equals(actionType)) {
				resetBaseParam();
				welcome();
			}
		}
	}

	public void onADClicked() {}

	/**
	 * Activity-level ad callbacks: a dismissed ad returns to the welcome image or continues home,
	 * a missing ad continues without it.
	 */
	public void onADDismissed() {
		closeSplashAd(true);
	}

	public void onADExposure() {}

	public void onADLoaded(SortableItem item, SplashAD splashAD, SplashAd splashAd, long expireTimestamp) {
	}

	public void onADPresent() {}

	public void onADTick(long millisUntilFinished) {}

	public void onNoAD(SortableItem item, SplashAD splashAD, AdError error) {
		closeSplashAd(false);
	}

	/**
	 * Leaves the guide when the user keeps swiping past the last page: at rest, with
	 * pager.scrollDistance below -200 and still decreasing.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		currentPageScrollState = state;
		if ((currentIndex == maxIndex) && (currentPageScrollState == ViewPager.SCROLL_STATE_IDLE) && (pager.scrollDistance < -200) && (pager.scrollDistance < pager.lastScrollDistance)) {
			goHome();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Reaching the last page zeroes the scroll distances so only a swipe made there counts.
	 */
	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
		if (position == maxIndex) {
			pager.scrollDistance = 0;
			pager.lastScrollDistance = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces tab menus at the page's request, one reset at a time. When the new codes are empty
	 * or match the current ones the requester is told at once; otherwise the menus are rebuilt and
	 * cached with endTime 0, which prepareMenuInfo treats as never expiring.
	 */
	public void resetTabbar(JSONArray menus, String notifyFlag, boolean fromOnekeyLogin) {
		if (isInResetTabbar) {
			return;
		}
		isInResetTabbar = true;

		isOnekeyLogin = fromOnekeyLogin;
		tabbarResetNotifyFlag = notifyFlag;

		if ((menus == null) || (menus.length() == 0)) {
			notifyTabbarResetResult();
		} else {
			List<String> keysList = new ArrayList<String>();
			for (int i = 0; i < menus.length(); i++) {
				JSONObject jsonObject = menus.optJSONObject(i);
				if (jsonObject != null) {
					PreviewInfo ldMenu = parseMenuInfo(jsonObject);
					keysList.add(ldMenu.getName());
				}
			}

			String newKeys = String.join(",", keysList);
			if (TextUtils.isEmpty(newKeys) || (newKeys.equals(tabbarCodes))) {
				notifyTabbarResetResult();
			} else {
				prepareMenuInfo(menus, true);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("menuItems", (menus == null ? "" : menus.toString()));
				editor.putLong("menuEndTime", 0);
				editor.commit();
			}
		}
	}

	/**
	 * Only shown over a visible footer, and made visible before the animation starts.
	 */
	public void showMask(boolean withAnim) {
		if (main_footer.getVisibility() != View.VISIBLE) {
			return;
		}
		if (menu_mask.getVisibility() == View.VISIBLE) {
			return;
		}
		menu_mask.clearAnimation();
		if (withAnim) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.sharein_0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					menu_mask.setVisibility(View.VISIBLE);
				}
			});
			menu_mask.setVisibility(View.VISIBLE);
			menu_mask.setAnimation(anim);
		} else {
			menu_mask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Callable from any thread; the count travels in arg1 to message 14.
	 */
	public void updateUserNotice(int count) {
		mHandler.sendMessage(mHandler.obtainMessage(14, count, 0));
	}

	/**
	 * Bridge the pages call. Methods that touch views or start activities move to the UI thread
	 * when called elsewhere; the others run on the caller's thread.
	 */
	private TyBaseFragment.H5InterfaceDelegate h5Delegate = new TyBaseFragment.H5InterfaceDelegate() {
		public void wxLogin(final String appId) {
			if (isMainLooper()) {
				doMyWxLogin(false, appId);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						doMyWxLogin(false, appId);
					}
				});
			}
		}

		public void wxShare(final String jsonObject) {
			if (isMainLooper()) {
				doMyWxShare(jsonObject);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						doMyWxShare(jsonObject);
					}
				});
			}
		}

		public void checkVersion(final String updateMsg) {
			if (isMainLooper()) {
				checkVersionFunc(updateMsg);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						checkVersionFunc(updateMsg);
					}
				});
			}
		}

		// Returns app, channel and device identifiers as JSON for the page. Empty build values and
		// a blank serial are left out; city and city code appear only when a province is known.
		public String getAppInfo() {
			String product = Build.PRODUCT;
			String model = Build.MODEL;
			String devName = Build.DEVICE;
			String manufacturer = Build.MANUFACTURER;

			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("androidID", TycApplication.androidID);
				jsonObj.put("imei", TycApplication.imei);
				jsonObj.put("imsi", TycApplication.imsi);
				jsonObj.put("utdid", TycApplication.utdid);

				if (!DataUtils.isBlank(TycApplication.serial)) {
					jsonObj.put("serial", TycApplication.serial);
				}
				if (!DataUtils.isBlank(product)) {
					jsonObj.put("product", product);
				}
				if (!DataUtils.isBlank(model)) {
					jsonObj.put("model", model);
				}
				if (!DataUtils.isBlank(devName)) {
					jsonObj.put("device", devName);
				}
				if (!DataUtils.isBlank(manufacturer)) {
					jsonObj.put("manufacturer", manufacturer);
				}
				jsonObj.put("channel", TycApplication.channelCode);
				jsonObj.put("vnname", TycApplication.dev_vn);
				jsonObj.put("vncode", TycApplication.dev_vncode);
				jsonObj.put("subvncode", TycApplication.subvncode);
				jsonObj.put("devuid", TycApplication.devuid);
				jsonObj.put("chluid", TycApplication.chluid);
				jsonObj.put("pkg", TycApplication.packageName);
				jsonObj.put("mxAppName", TycApplication.appName);
				jsonObj.put("mxAppid", TycApplication.appid);

				IpLocation location = TycApplication.ipLocation;
				if ((location != null) && (!TextUtils.isEmpty(location.getProvince()))) {
					jsonObj.put("province", location.getProvince());
					if (!TextUtils.isEmpty(location.getCity())) {
						jsonObj.put("city", location.getCity());
					}
					if (!TextUtils.isEmpty(location.getCityCode())) {
						jsonObj.put("cityCode", location.getCityCode());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObj.toString();
		}

		public void doMyDlsometh(final String dlmethod) {
			if (isMainLooper()) {
				MainActivity.this.doMyDlsometh(dlmethod);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						MainActivity.this.doMyDlsometh(dlmethod);
					}
				});
			}
		}

		public void setKeybackFunc(String methodName) {
			keybackFunc = methodName;
		}
		
		public void clearKeybackFunc() {
			keybackFunc = null;
		}

		// Only toggles the footer mask: shown when a function is set, hidden when cleared.
		public void setKeybackDlFunc(final String methodName) {
			if (isMainLooper()) {
				if (!TextUtils.isEmpty(methodName)) {
					showMask(true);
				} else {
					hideMask(true);
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!TextUtils.isEmpty(methodName)) {
							showMask(true);
						} else {
							hideMask(true);
						}
					}
				});
			}
		}

		public void openLocal(final String paramFromJs) {
			if (TextUtils.isEmpty(paramFromJs)) {
				return;
			}
			
			if (isMainLooper()) {
				openLocalPage(paramFromJs);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						openLocalPage(paramFromJs);
					}
				});
			}
		}

		public void openNewWin(final String paramFromJs) {
			if (!TextUtils.isEmpty(paramFromJs)) {
				if (isMainLooper()) {
					openNewPageFunc(paramFromJs);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							openNewPageFunc(paramFromJs);
						}
					});
				}
			}
			
			NoticeScheduler.checkDevice();
		}

		// Only the first successful report for type 0 counts, after which isMainPageOk stays true;
		// it feeds the home poll and may send onShow.
		public void closePageLoading(boolean ok, int type) {
			if ((isMainPageOk) || (type != 0)) {
				return;
			}
			
			isMainPageOk = ok;
			if (ok) {
				notifyPageShowFunc();
			}
		}

		public void closeProgressBar() {
			if (isMainLooper()) {
				MainActivity.this.closeProgressBar();
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						MainActivity.this.closeProgressBar();
					}
				});
			}
		}

		public void showProgressBar(final String jsonStr, final boolean needLock) {
			if (isMainLooper()) {
				MainActivity.this.showProgressBar(jsonStr, needLock);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						MainActivity.this.showProgressBar(jsonStr, needLock);
					}
				});
			}
		}

		public void showQrcode(final String jsonObject) {
			if (TextUtils.isEmpty(jsonObject)) {
				return;
			}
			
			if (isMainLooper()) {
				new QrcodeDialog(MainActivity.this).show(jsonObject);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						new QrcodeDialog(MainActivity.this).show(jsonObject);
					}
				});
			}
		}

		public void updateHeaderTitle(String title) {
			// no-op
		}

		// Stores a button for a tab when it has a name; once more than ten entries exist further
		// calls are ignored. The button changes at once only for the current tab.
		public void updateHeaderBtn(int index, String jsonObjectStr) {
			if (headerBtnMap.size() > 10) {
				return;
			}
			if (TextUtils.isEmpty(jsonObjectStr)) {
				return;
			}
			try {
				final JSONObject headerBtnObj = new JSONObject(jsonObjectStr);
				if (!TextUtils.isEmpty(headerBtnObj.optString("name"))) {
					headerBtnMap.put(Integer.valueOf(index), headerBtnObj);
					if (index == tabIndex) {
						if (isMainLooper()) {
							modifyRightBtn();
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									modifyRightBtn();
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Switches tab by the code in url, using type as the scroll offset; an unknown code means
		// tab 0, and the current tab is left alone.
		public void redirectToHome(String jsonRedirect) {
			if (!TextUtils.isEmpty(jsonRedirect)) {
				try {
					JSONObject json = new JSONObject(jsonRedirect);
					int scrollY = json.optInt("type");
					String code = json.optString("url");
					final int toTabIndex = getTabIndexByCode(code);
					if (toTabIndex != tabIndex) {
						if (isMainLooper()) {
							setTabSelection(toTabIndex, scrollY);
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									setTabSelection(toTabIndex, scrollY);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void aliPay(final String orderInfo) {
			if (isMainLooper()) {
				doMyAlipay(orderInfo);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						doMyAlipay(orderInfo);
					}
				});
			}
		}

		public void wxPay(final String jsonStr) {
			if (isMainLooper()) {
				doMyWxPay(jsonStr);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						doMyWxPay(jsonStr);
					}
				});
			}
		}

		public void wxMiniLdPay(final String jsonStr) {
			if (isMainLooper()) {
				doMyWxMiniLdPay(jsonStr);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						doMyWxMiniLdPay(jsonStr);
					}
				});
			}
		}

		public void wxInit(final String appid) {
			if (isMainLooper()) {
				WxHelper.init(appid);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						WxHelper.init(appid);
					}
				});
			}
		}

		public void qqShare(String jsonObject) {
			doMyQQShare(jsonObject);
		}

		public void onekeyLogin() {
			startOneKeyLogin(false);
		}

		// Cropping forces a single image and request code 101; otherwise 201.
		public void selectFromAlbum(String url, int count, boolean isCut) {
			if (isCut) {
				count = 1;
			}
			
			uploadUrl = url;
			int type = isCut ? 101 : 201;
			if (isMainLooper()) {
				openAlbumFunc(type, count);
			} else {
				final int finalType = type;
				final int finalCount = count;
				runOnUiThread(new Runnable() {
					public void run() {
						openAlbumFunc(finalType, finalCount);
					}
				});
			}
		}

		// Cropping uses request code 102, a plain capture 202.
		public void selectFromCamera(String url, boolean isCut) {
			uploadUrl = url;
			final int type = isCut ? 102 : 202;
			if (isMainLooper()) {
				openCameraFunc(type);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						openCameraFunc(type);
					}
				});
			}
		}

		@Override
		public String getEffectId() {
			if (!TextUtils.isEmpty(TycApplication.effectId)) {
				return TycApplication.effectId;
			}
			return "";
		}
		
	};

	/**
	 * Maps a looping position onto a guide image: position 5 with four guides gives index 1.
	 */
	private PageFactory guidePageFactory = new PageFactory() {
		public View instantiateItem(ViewPager pager, int position) {
			View view = null;
			int len = guides.length;
			if (pager != null && len > 0) {
				int index = position % len;
				view = buildGuideImg(index);
			}
			return view;
		}
	};
}
