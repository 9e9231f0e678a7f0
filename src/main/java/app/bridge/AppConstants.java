/*
 * Static holder for cache subdirectory names, local broadcast action strings, and the WX_APP_ID
 * value kept in the private SharedPreferences file "ThirdAppInfo"; reportEvent has an empty body,
 * so calling it has no effect.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConstants {
    /**
     * 系统路径
     */
    public static String cameraDir = "camera"; // 相机目录
    /**
     * These are relative names: StorageUtils.getCacheDirPath(downloadDir) appends "/download" to
     * the chosen cache folder.
     */
    public static String photoCacheDir = "photocache"; // 图片缓存
    public static String downloadDir = "download"; // app内下载
    public static String apkDir = "apk"; // apk目录
    public static String logDir = "log"; // log日志存放
    /**
     * A nested path, so creating it needs mkdirs, as makeCacheDir does.
     */
    public static String shareDir = "muxinbox/share";//h5分享保存图片

    /**
     * action
     */
    public static String actionTpResult = "action.ledian.tp.result";
    public static String actionCloseResult = "action.ledian.close.result";
    public static String actionWeixinLogin = "action.ledian.weixin.login";
    public static String actionWeixinShare = "action.ledian.weixin.share";
    /**
     * NoticeScheduler sends this as a local broadcast, carrying tab-bar dot data in the "param"
     * extra.
     */
    public static String actionSyncTabbarDot = "action.ledian.sync.tabbardot";
    public static String actionTabbarResetResult = "action.ledian.tabbar.reset.result";
    public static String actionAdResult = "action.ledian.ad.result";

    /**
     * wx_app_id
     */
    public static String getWxAppId(Context context) {
        SharedPreferences appInfo = context.getSharedPreferences("ThirdAppInfo", Context.MODE_PRIVATE);
        // Returns "" until a value has been saved.
        return appInfo.getString("WX_APP_ID", "");
    }
    public static void setWxAppId(Context context, String wx_app_id) {
        SharedPreferences appInfo = context.getSharedPreferences("ThirdAppInfo", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, unlike apply.
        appInfo.edit().putString("WX_APP_ID", wx_app_id).commit();
    }

    /**
     * 事件上报（空实现）
     */
    public static void reportEvent(String id) {
    }
}
