/*
 * Polls the server for tab-bar dot and notice data and keeps the latest notice JSON in static
 * state shared by every caller. refreshTabBarDot runs one background request, broadcasts the
 * response (minus noticeInfo) locally, passes noticeInfo to handleNoticeResponse, which may change
 * the poll interval and pushes the notices to the page, and gives advCfg to AdPool. It then arms a
 * one-shot Timer, so the loop runs timer, onTimerFired, refreshTabBarDot, scheduleRefresh.
 * Separately, checkDevice registers the device on a worker thread with up to three attempts per
 * round, stores the returned ids and reports them to the page.
 */
package app.bridge;

import acc.kbs.app.TycApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NoticeScheduler {
    /**
     * Each reschedule cancels the previous Timer and creates a new one, so at most one poll is
     * pending.
     */
    static private Timer refreshTimer;
    /**
     * In seconds; it starts at 0, below minRefreshFreq, so no polling is armed until
     * setRefreshFreq stores a value of 5 or more.
     */
    private static long refreshFreq;
    /**
     * Values under 5 seconds stop polling instead of being raised to the minimum.
     */
    private static long minRefreshFreq = 5;
    /**
     * Minimum spacing in seconds for refreshIfDue; the server's tabbarFreq overwrites it.
     */
    private static long tabBarFreq = 3;
    /**
     * Epoch seconds when the last refresh started; 0 means never.
     */
    private static long lastTabBarTime = 0;
    private static JSONObject noticeConfig = new JSONObject();
    private static boolean deviceCheckInProgress = false;
    /**
     * volatile because it is set under the class lock but cleared on the worker thread outside it.
     */
    private static volatile boolean tabBarRefreshing = false;
    /**
     * Incremented on each attempt and reset to 0 only when a round of empty responses gives up.
     */
    private static int retryCount = 0;

    /**
     * Clears the stored user, broadcasts a sync intent with no param extra, drops all notice data
     * and cancels any pending poll.
     */
    public static void clearNoticeState(Context context) {
        DeviceStore.clearUser(context);
        Intent intent = new Intent(AppConstants.actionSyncTabbarDot);
        LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(intent);

        clearNotice("all");
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    /**
     * Saves the new sign before refreshing, so the request carries it.
     */
    public static void refreshNoticeFor(Context context, String prvSign) {
        DeviceStore.saveSign(context, prvSign, true);
        refreshTabBarDot();
    }

    // clear notice for specified param, or all notices for "all"/empty
    public static void clearNotice(String param) {
        // A null param also clears everything, since TextUtils.isEmpty(null) is true.
        if ("all".equals(param) || TextUtils.isEmpty(param)) {
            noticeConfig = new JSONObject();
            return;
        }

        if (noticeConfig != null && noticeConfig.has(param)) {
            noticeConfig.remove(param);
        }
    }

    /**
     * One-shot, not repeating: freq 30 fires once after 30000 ms, and the next poll is armed by
     * refreshTabBarDot when its request ends.
     */
    synchronized private static void scheduleRefresh(long freq) {
        if (freq < minRefreshFreq) {
            return;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimerFired();
            }
        }, freq * 1000);
    }

    /**
     * A response without noticeInfo arrives as null and leaves noticeConfig and the page
     * untouched.
     */
    static private void handleNoticeResponse(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // With isResetFreq true but no freq, optLong gives 0, which is below the minimum and stops
        // polling.
        if (obj.optBoolean("isResetFreq")) {
            long freq = obj.optLong("freq");
            setRefreshFreq(freq);
        }
        // The control keys are removed from the response object itself, so noticeConfig and the
        // page get only notice entries.
        if (obj.has("isResetFreq")) {
            obj.remove("isResetFreq");
        }
        if (obj.has("freq")) {
            obj.remove("freq");
        }
        if (obj.has("tabbarFreq")) {
            // A non-numeric tabbarFreq becomes 0, which makes refreshIfDue refresh on every call.
            tabBarFreq = obj.optLong("tabbarFreq");
            obj.remove("tabbarFreq");
        }
        noticeConfig = obj;

        ActivityTracker.getInstance().callPage("notice.result", noticeConfig == null ? null : noticeConfig.toString(), true);
    }

    static void onTimerFired() {
        refreshTabBarDot();
    }

    /**
     * Below the minimum the pending poll is cancelled; an unchanged value keeps the current
     * schedule; any other value reschedules. The value is stored in every case, so after freq 3
     * each later scheduleRefresh(3) returns and polling stays off.
     */
    public static void setRefreshFreq(long freq) {
        if (freq < minRefreshFreq) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
            }
        } else if (freq != refreshFreq){
            scheduleRefresh(freq);
        }
        refreshFreq = freq;
    }

    /**
     * Skipped when a device id already exists, a check is running, or app init has not finished.
     */
    public static void checkDevice() {
        if (TycApplication.devuid > 0) {
            return;
        }

        if (deviceCheckInProgress) {
            return;
        }
        
        if (!TycApplication.isInitFinish) {
            return;
        }
        deviceCheckInProgress = true;
        // Counted before the thread starts; the first call makes it 1 and the third makes it 3.
        ++retryCount;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
               String strProduct = Build.PRODUCT;
               String strModel = Build.MODEL;
               String strDevice = Build.DEVICE;
               String strManufacturer = Build.MANUFACTURER;
               Map<String, Object> param = new HashMap<>();
               // A snapshot of the static fields taken when the thread runs.
               param.put("devuid", TycApplication.devuid);
               param.put("chluid", TycApplication.chluid);
               param.put("vnname", TycApplication.dev_vn);
               param.put("vncode", TycApplication.dev_vncode);
               param.put("channel", TycApplication.channelCode);
               param.put("sdkint", Build.VERSION.SDK_INT);
               param.put("androidID", TycApplication.androidID);
               param.put("imei", TycApplication.imei);
               param.put("imsi", TycApplication.imsi);
               param.put("utdid", TycApplication.utdid);
               param.put("pkg", TycApplication.packageName);
               param.put("mxAppName", TycApplication.appName);
               param.put("mxAppid", TycApplication.appid);
               if (!DataUtils.isBlank(TycApplication.effectId))
                   param.put("effectId", TycApplication.effectId);
               if (!DataUtils.isBlank(strProduct))
                   param.put("product", strProduct);
               if (!DataUtils.isBlank(strModel))
                   param.put("model", strModel);
               if (!DataUtils.isBlank(strDevice))
                   param.put("device", strDevice);
               if (!DataUtils.isBlank(strManufacturer))
                   param.put("manufacturer", strManufacturer);
               String url = ApiHost.getBaseUrl() + "pvuv/check_device.do";
               String res = HttpClient.httpPost(url, param);
               // On an empty response the flag is cleared first so the retry passes the guard;
               // each retry starts a new thread, and the round ends when there is no network or
               // the count reaches 3.
               if (TextUtils.isEmpty(res)) {
                   deviceCheckInProgress = false;

                   // 无网络或已重试3次则结束，否则重试
                   if (ChannelStore.getNetState(TycApplication.getAppContext()) == 0 || retryCount >= 3) {
                       retryCount = 0;
                       if (ActivityTracker.mainActivity != null) {
                           ActivityTracker.mainActivity.onCheckDeviceFinished();
                       }
                   } else {
                       checkDevice();
                   }
                   return;
               }

               try {
                   JSONObject obj = new JSONObject(res);
                   // Missing fields read as 0.
                   int deviceId = obj.optInt("id", 0);
                   int uniqueId = obj.optInt("chluid", 0);
                   int channelId = obj.optInt("channel", 0);
                   DeviceStore.saveDeviceIds(TycApplication.getAppContext(), deviceId, uniqueId);
                   // Defaults to true when the response omits it.
                   TycApplication.isNewAct = obj.optBoolean("isNewAct", true);
                   boolean isNewAct = TycApplication.isNewAct;
                   // Example: channelCode "12", response channel 34, isNewAct true gives
                   // channelCode "34", saved as the pop channel and copied into param. A channel
                   // of 0 or one equal to the current code changes nothing.
                   if (isNewAct && channelId > 0 && !String.valueOf(channelId).equals(TycApplication.channelCode)) {
                       TycApplication.channelCode = String.valueOf(channelId);
                       DeviceStore.saveHistoryPopChannel(TycApplication.getAppContext(), channelId);
                       param.put("channel", TycApplication.channelCode);
                   }
                   // devuid and chluid are read again from TycApplication after the ids are saved.
                   param.put("devuid", TycApplication.devuid);
                   param.put("chluid", TycApplication.chluid);
                   if (ActivityTracker.mainActivity != null) {
                       ActivityTracker.mainActivity.onCheckDeviceFinished();
                   }
                   // Every param entry is copied into the JSON sent to the page as syncDeviceInfo.
                   JSONObject deviceInfo = new JSONObject();
                   Set<String> keys = param.keySet();
                   for (String key : keys) {
                       deviceInfo.put(key, param.get(key));
                   }
                   ActivityTracker.getInstance().callPage("syncDeviceInfo", deviceInfo.toString(), true);
                   // New activations also post a record with uid and url "home/index"; its
                   // response is not read.
                   if (isNewAct) {
                       param.put("uid", TycApplication.uid);
                       param.put("url", "home/index");
                       url = ApiHost.getBaseUrl() + "pvuv/record.do";
                       HttpClient.httpPost(url, param);
                   }
               } catch (Exception e) {
                   // 应答不可读时同样结束检查
                   if (ActivityTracker.mainActivity != null) {
                       ActivityTracker.mainActivity.onCheckDeviceFinished();
                   }
               }
               // Cleared after a success or an unreadable response; the empty-response path
               // cleared it earlier.
               deviceCheckInProgress = false;
            }
        });
        thread.start();

    }

    public static void resumeNotice() {
        // Sends the stored config again without a network request.
        ActivityTracker.getInstance().callPage("notice.resume", noticeConfig == null ? null : noticeConfig.toString(), true);
    }

    public static void cancelTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    public static void refreshIfDue() {
        long current = System.currentTimeMillis() / 1000;
        // With tabBarFreq 3 and lastTabBarTime 1000, a call at 1002 is skipped and one at 1003
        // refreshes.
        if (lastTabBarTime <= 0 || current - lastTabBarTime >= tabBarFreq) {
            refreshTabBarDot();
        }
    }

    /**
     * The lock plus tabBarRefreshing keep one request in flight; a call made while one runs
     * returns at once.
     */
    private static synchronized void refreshTabBarDot() {
        if (tabBarRefreshing) {
            return;
        }
        tabBarRefreshing = true;
        // Stamped at the start, not at completion.
        lastTabBarTime = System.currentTimeMillis() / 1000;

        // Cancels the pending timer so a manual refresh does not produce a second poll; the next
        // is armed when this request ends.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // build url
                String url = ApiHost.getBaseUrl() + "userNotice/getTabBarDot.do?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
                url += "&sdkint=" + Build.VERSION.SDK_INT; 
                // prvSign is URL-encoded; vncode and channel are not.
                url += "&prv_sign=" + DataUtils.urlEncode(TycApplication.prvSign);
                url += RequestSigner.buildQueryString();

                // do http request
                String res = HttpClient.httpGet(url);
                if (!TextUtils.isEmpty(res)) {
                    // Unparseable JSON skips the broadcast, notice and ad handling, but polling
                    // still continues below.
                    JSONObject obj = DataUtils.parseJson(res);
                    if (obj != null) {
                        JSONObject infoObj = obj.optJSONObject("noticeInfo");
                        if (infoObj != null) {
                            // Removed so the broadcast carries only the remaining fields.
                            obj.remove("noticeInfo");
                        }

                        Intent intent = new Intent(AppConstants.actionSyncTabbarDot);
                        intent.putExtra("param", obj.toString());
                        LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(intent);

                        // handle notice param
                        handleNoticeResponse(infoObj);

                        // for advertising
                        AdPool.setConfig(obj.optJSONObject("advCfg"));
                    }
                }
                // Rescheduled whether or not the request succeeded, which keeps the loop alive; it
                // does nothing when refreshFreq is below 5.
                scheduleRefresh(refreshFreq);
                // Cleared only after the next poll is armed.
                tabBarRefreshing = false;
            }
        });
        thread.start();
    }
}
