/*
 * Holds app-wide static state that other classes read and write, and runs startup in a set order.
 * onCreate records the package name and start time and loads device, package and channel info.
 * Only in the process whose name equals the package name does it also register activity lifecycle
 * callbacks, a connectivity receiver and the ad SDK's no-start setup. The ad SDK is started later
 * by initDeviceAfterUserAllow. The lifecycle callbacks count started activities to detect going to
 * and returning from the background, and exit the app when it returns after backMaxSeconds or
 * more.
 */
package acc.kbs.app;

import acc.kbs.receiver.LdNetStateReceiver;
import acc.kbs.ui.BaseActivity;
import acc.kbs.ui.MainActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nat.device.DeviceIdProvider;
import nat.location.IpLocation;
import nat.oaid.OaidManager;
import app.bridge.ActivityTracker;
import app.bridge.AdPool;
import app.bridge.AppConstants;
import app.bridge.DeviceStore;
import app.bridge.StorageUtils;
import app.bridge.WebViewGuard;

public class TycApplication extends Application {

    /**
     * Sent to the ad SDK as extra user data under "sensor_ts", as "1" when true and "0" when
     * false, by both initDeviceAfterUserAllow and setGdtSensor.
     */
    public static boolean openGdtSensor = false;

    public static String channelCode = "";
    public static String apkChannel = "";
    public static String appName = "";

    public static int appid = 1;
    public static int chluid = 0;
    public static int devuid = 0;
    public static int devsdk = 0;
    public static String androidID = "";
    public static String serial = "";
    public static String imei = "";
    public static String imsi = "";
    public static String gt_cid = "";

    public static long startTime = 0;
    public static boolean is_binding = false;
    public static boolean is_binded = false;

    public static String packageName = "";
    public static String dev_vn = "";
    public static int dev_vncode = 0;
    public static int targetSdk = 0;

    public static boolean isPush = false;

    public static String utdid = "";
    /**
     * Both times are in whole seconds since the epoch, so backToApp can compare their difference
     * with backMaxSeconds directly.
     */
    private long appStartedTime = 0;
    private long appStoppedTime = 0;
    /**
     * Number of activities that have started and not yet stopped; it drops to zero only when no
     * activity of the app is visible.
     */
    private int appCount;

    public static int barHeight;
    public static int barHeightDp;
    public static int devwidth;
    public static int devheight;
    public static int densityDpi;

    public static float density;
    public static String receFlag;
    public static int netState = 0;
    public static String uid = "";
    public static int subvncode = 0;
    public static String currentImgName = "avatar.jpg";
    public static String prvSign = "";
    public static int gdtChl = 0;
    /**
     * When this is positive as initDevice runs, it replaces channelCode, while apkChannel keeps
     * the manifest value.
     */
    public static int historyPopChannel;

    public static boolean isFirstIn = false;
    public static boolean isInitFinish = false;
    public static boolean isShowHome = false;

    private BroadcastReceiver netStateReceiver, mScreenReceiver;
    public static boolean isInRestart = false;
    public static boolean isRunInBackground = false;
    public static String effectId = "";

    public static boolean isNewAct = true;
    public static Intent pushIntent;
    public static String homePath = "home";
    public static boolean queryPayResultSilent;

    public static IpLocation ipLocation;
    /**
     * Measured in seconds: 1800 is thirty minutes away before backToApp exits the app.
     */
    public static long backMaxSeconds = 1800;
    public static boolean isGdtSdkStart = false;

    /**
     * Stays null until onCreate runs, so getAppContext returns null before that.
     */
    private static TycApplication sInstance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static TycApplication getAppContext() {
        return sInstance;
    }

    public static boolean is_start = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // packageName is assigned inside the call, so it is set before the process-name check
        // below and before isRunningForeground compares against it.
        AppConstants.reportEvent(packageName = getPackageName());
        appStartedTime = System.currentTimeMillis() / 1000L;
        init();
        // getProcessName returns null when the process list is unavailable or has no entry for
        // this pid; equals(null) is false, so main-process setup is skipped then, as it is in any
        // other process.
        if (packageName.equals(getProcessName(this))) {
            // Must be set first, because initInMainProcess returns at once unless is_start is
            // true.
            is_start = true;
            initInMainProcess();
        }
    }

    private void init() {
        TycApplicationException.getInstance().init(this);
        DeviceStore.init(this);
        DeviceStore.loadDeviceInfo(this);
        DeviceStore.loadSign(this);
        initNeeded();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    private void initNeeded() {
        initDevice();
    }

    private void initDevice() {
        initPhoneInfo();
        if (TextUtils.isEmpty(TycApplication.serial)) {
            TycApplication.serial = "";
        }
        PackageManager pm;
        try {
            pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            // A versionName of "1.2" is stored as "v1.2".
            TycApplication.dev_vn = "v" + packageInfo.versionName;
            TycApplication.dev_vncode = packageInfo.versionCode;
            ApplicationInfo applicationInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so a missing "channel" entry gives "0"
            // for both fields; a value of 12 gives "12".
            TycApplication.channelCode = TycApplication.apkChannel = String.valueOf(applicationInfo.metaData.getInt("channel"));
            if (TycApplication.historyPopChannel > 0) {
                TycApplication.channelCode = String.valueOf(TycApplication.historyPopChannel);
            }
            TycApplication.appName = (String) pm.getApplicationLabel(applicationInfo);
            targetSdk = applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Set outside the try block so it is filled even when package lookup fails.
        TycApplication.devsdk = Build.VERSION.SDK_INT;
    }

    public void initDeviceAfterUserAllow() {
        // isInitFinish makes later calls do nothing, and it is set before the SDK starts, so a
        // failed start is not retried here.
        if (isInitFinish) return;
        if (TextUtils.isEmpty(androidID = StorageUtils.getAndroidId(this))) {
            androidID = "";
        }
        utdid = DeviceIdProvider.getDeviceId(this);
        isInitFinish = true;
        //注意广点通统一参数
        GlobalSetting.setChannel(gdtChl = getGdtChl());
        Map<String,String> map=new HashMap<>();
        map.put("sensor_ts", openGdtSensor ? "1" : "0");
        GlobalSetting.setExtraUserData(map);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                isGdtSdkStart = true;
                if (ActivityTracker.mainActivity != null && !ActivityTracker.mainActivity.isFinishing()) {
                    ActivityTracker.mainActivity.loadAdv();
                }
                AdPool.loadAds();
            }

            @Override
            public void onStartFailed(Exception e) {
            }
        });
    }

    public void initInMainProcess() {
        if (!is_start) return;
        initBackgroundCallBack();
        initDynamicReceiver();
        preInitSdk();
    }

    // 初始化设备信息
    private void initPhoneInfo() {
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
    }

    public static String createImgName() {
        // The name has one-second resolution, so two calls in the same second return the same
        // name; the result is also kept in currentImgName.
        return currentImgName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
    }

    private String getProcessName(Context context) {
        // Finds this process's name by matching its pid in the running-process list; it returns
        // null when there is no match.
        int myPid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == myPid) {
                return info.processName;
            }
        }
        return null;
    }


    private void initBackgroundCallBack() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A count moving from zero to one while flagged as in the background is what
                // counts as a return to the app.
                appCount += 1;
                if (isRunInBackground) backToApp(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The count never drops below zero. When one activity opens another, the new one
                // starts before the old one stops, so the count does not pass through zero.
                if (appCount > 0) appCount -= 1;
                if (appCount == 0) leaveApp(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void initDynamicReceiver() {
        //初始化广播接收者
        if (netStateReceiver == null) {
            netStateReceiver = new LdNetStateReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netStateReceiver, filter);
        }
    }

    private void leaveApp(Activity activity) {
        // This time is what backToApp measures the time away against.
        appStoppedTime = System.currentTimeMillis() / 1000L;
        isRunInBackground = true;
        WebViewGuard.release();
    }

    public void recycle(boolean isAll) {
        // Clearing is_start makes initInMainProcess a no-op and makes isRunningForeground return
        // false.
        is_start = false;
        if (this.netStateReceiver != null) {
            unregisterReceiver(netStateReceiver);
            this.netStateReceiver = null;
        }
        if (this.mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            this.mScreenReceiver = null;
        }
    }

    public void restart() {
        // The flag is checked once without the lock for a quick exit and again inside it, so
        // concurrent calls launch at most one restart.
        if (isInRestart) return;
        appStoppedTime = System.currentTimeMillis() / 1000L;
        synchronized (TycApplication.class) {
            if (isInRestart) return;
            isInRestart = true;
            Activity current = ActivityTracker.mainActivity;
            if (current != null) {
                Intent intent = new Intent();
                intent.setClass(current, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("actionType", "restartApp");
                intent.putExtra("code", "index");
                current.startActivity(intent);
            } else {
                // With no main activity to start from, the flag is reset so a later restart can
                // run.
                isInRestart = false;
            }
        }
    }

    private void backToApp(Activity activity) {
        appStartedTime = System.currentTimeMillis() / 1000L;
        isRunInBackground = false;
        // back after too long in the background: exit
        if (appStoppedTime > 0 && appStartedTime - appStoppedTime >= backMaxSeconds) {
            ActivityTracker.getInstance().exit(99);
            return;
        } else if (isShowHome && activity instanceof BaseActivity) {
            if (((BaseActivity) activity).thirdBackFlag == 9) queryPayResultSilent = true;
            else queryPayResultSilent = false;
        }
        WebViewGuard.checkAll();
    }

    private void preInitSdk() {
        OaidManager.getInstance().init();
        // Sets up the SDK without starting it; the start happens in initDeviceAfterUserAllow.
        GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
    }

    private int getGdtChl() {
        // Brands are matched ignoring case, and any brand matching none of the listed names, or an
        // empty one, gives 99. For example, an all-capitals form of a listed name still takes its
        // branch.
        int retChl = 99;
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) return retChl;
        if (brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor") || brand.equalsIgnoreCase("华为")) {
            retChl = 8;
        } else if (brand.equalsIgnoreCase("xiaomi") || brand.equalsIgnoreCase("redmi") || brand.equalsIgnoreCase("meitu") || brand.equalsIgnoreCase("小米") || brand.equalsIgnoreCase("blackshark")) {
            retChl = 10;
        } else if (brand.equalsIgnoreCase("vivo")) {
            retChl = 7;
        } else if (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("oneplus") || brand.equalsIgnoreCase("realme")) {
            retChl = 6;
        } else if (brand.equalsIgnoreCase("meizu") || brand.equalsIgnoreCase("mblu")) {
            retChl = 13;
        }
        return retChl;
    }

    //Android 判断是否在前台运行
    public static boolean isRunningForeground(Context context) {
        // Returns false before main-process startup and after recycle, whatever is in front.
        // Otherwise it is true only when the package of the top activity in the most recent task
        // equals packageName.
        if (!is_start) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningTasks(1).size() > 0) {
            ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
            String topName = topActivity.getPackageName();
            if (!TextUtils.isEmpty(topName) && topName.equals(TycApplication.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void resetUserInfo() {
        prvSign = "";
        uid = "";
    }

    public void setGdtSensor(boolean openGdtSensor) {
        // Replaces the SDK's extra user data with a map holding only the "sensor_ts" key, the same
        // shape as initDeviceAfterUserAllow builds.
        TycApplication.openGdtSensor = openGdtSensor;
        Map<String,String> map=new HashMap<>();
        map.put("sensor_ts", openGdtSensor ? "1" : "0");
        GlobalSetting.setExtraUserData(map);
    }
}
