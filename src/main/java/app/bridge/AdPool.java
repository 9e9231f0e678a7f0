package app.bridge;

import acc.kbs.app.TycApplication;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.Map;

import app.entity.AdHolder;
import app.entity.SortableItem;

import nat.ad.RewardAd;
import nat.ads.RewardAdListener;
import nat.splash.SplashAd;
import nat.splash.SplashAdListener;

/**
 * 广告缓存池：广告 SDK 启动后按 getTabBarDot.do 的 advCfg 预先加载一个开屏广告和一个激励广告
 * （posType 2），开屏页和 LdRewardActivity 取用后在下次加载时补上。原生（3）和插屏（4、5）广告的回调
 * 在创建时定下，取用的页面收不到，所以不缓存，由 LdRewardActivity 现加载
 */
public class AdPool {
    private static String splashPosId;
    private static String posId;
    private static int posType;

    // 缓存的开屏广告和其它广告
    private static AdHolder splashAd;
    private static AdHolder otherAd;
    // 加载中的广告，加载结束前不再加载
    private static AdHolder loadingSplash;
    private static AdHolder loadingOther;

    /**
     * Takes advCfg {"splashPosId", "posId", "posType"} (null turns pooling off) and loads what is
     * missing on the main thread.
     */
    public static synchronized void setConfig(JSONObject advCfg) {
        // A null config becomes an empty object. optString then gives empty ids, so loadAds loads
        // nothing.
        if (advCfg == null) advCfg = new JSONObject();
        splashPosId = advCfg.optString("splashPosId");
        posId = advCfg.optString("posId");
        posType = advCfg.optInt("posType");
        // The SDK ad objects are created on the main thread. loadAds takes the lock again there.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        });
    }

    /**
     * 缓存的开屏广告，有效且未过期时返回（不取出），否则 null
     */
    public static synchronized AdHolder peekCachedAd() {
        // The timestamp holds the expireTimestamp from onADLoaded and is compared on the
        // elapsedRealtime clock. A stale ad stays stored until it is replaced.
        if (splashAd != null && splashAd.hasValidAd() && splashAd.getTimestamp() > SystemClock.elapsedRealtime())
            return splashAd;
        return null;
    }

    /**
     * 取出缓存的其它广告，没有时为 null
     */
    public static synchronized AdHolder pollAd() {
        // Taking the ad out ensures that two pages never get the same rewarded ad.
        AdHolder ad = otherAd;
        otherAd = null;
        return ad;
    }

    /**
     * Loads the configured splash and other ad unless one is pooled and valid or still loading;
     * does nothing before the ad SDK has started.
     */
    public static synchronized void loadAds() {
        // Before the SDK starts, this does nothing and schedules no retry, so it must be called
        // again after startup.
        if (!TycApplication.isGdtSdkStart) return;
        Context context = TycApplication.getAppContext();
        // At most one splash load runs at a time. loadingSplash is set before loading starts so
        // the callbacks can match their holder.
        if (!TextUtils.isEmpty(splashPosId) && loadingSplash == null && peekCachedAd() == null) {
            loadingSplash = newHolder(1, splashPosId);
            SplashAd splashAd = new SplashAd(new SortableItem(splashPosId, 1, 0, true), new PoolListener(loadingSplash));
            SplashAD ad = new SplashAD(context, splashPosId, splashAd, 0);
            splashAd.bindAd(ad);
            loadingSplash.setAd(ad);
            loadingSplash.setSplashAd(splashAd);
            // This only fetches the ad; it is shown later by the page that takes it.
            ad.fetchFullScreenAdOnly();
        }
        // Only posType 2 is pooled; other types fall through without loading anything.
        if (TextUtils.isEmpty(posId) || loadingOther != null || (otherAd != null && otherAd.hasValidAd()))
            return;
        if (posType == 2) {//激励广告
            loadingOther = newHolder(posType, posId);
            RewardAd rewardAd = new RewardAd();
            rewardAd.setListener(new PoolListener(loadingOther));
            RewardVideoAD ad = new RewardVideoAD(context, posId, rewardAd, true);
            loadingOther.setAd(ad);
            loadingOther.setRewardAd(rewardAd);
            ad.loadAD();
        }
    }

    private static AdHolder newHolder(int type, String posId) {
        AdHolder holder = new AdHolder();
        holder.setType(type);
        holder.setPosId(posId);
        return holder;
    }

    // 加载成功：以 eCPM 为优先级放入缓存
    private static synchronized void onLoaded(AdHolder holder, int ecpm) {
        // The ad's eCPM becomes the holder's priority.
        holder.setPriority(ecpm);
        // Holders are matched by identity, so a callback from a holder that is no longer loading
        // changes nothing.
        if (holder == loadingSplash) {
            splashAd = holder;
            loadingSplash = null;
        } else if (holder == loadingOther) {
            otherAd = holder;
            loadingOther = null;
        }
    }

    // 加载失败：下次 loadAds 重新加载
    private static synchronized void onFailed(AdHolder holder) {
        // Nothing retries by itself; the next loadAds call does.
        if (holder == loadingSplash) {
            loadingSplash = null;
        } else if (holder == loadingOther) {
            loadingOther = null;
        }
    }

    /**
     * SDK callbacks of one pooled ad while it is loading or waiting in the pool. The page that takes
     * it re-targets them (setListener / attach); the rest are ignored.
     */
    private static class PoolListener implements SplashAdListener, RewardAdListener {
        private final AdHolder holder;

        PoolListener(AdHolder holder) {
            this.holder = holder;
        }

        // 开屏
        public void onADLoaded(SortableItem item, SplashAD splashAD, SplashAd splashAd, long expireTimestamp) {
            // The expiry is stored before onLoaded so that peekCachedAd sees it at once.
            holder.setTimestamp(expireTimestamp);
            onLoaded(holder, splashAD.getECPM());
        }

        public void onNoAD(SortableItem item, SplashAD splashAD, AdError error) {
            onFailed(holder);
        }

        public void onADTick(long millisUntilFinished) {
        }

        public void onADDismissed() {
        }

        public void onADPresent() {
        }

        // 激励
        public void onADLoad(RewardAd rewardAd) {
            // The eCPM is read from the RewardVideoAD stored in the holder.
            onLoaded(holder, holder.asRewardVideo().getECPM());
        }

        public void onADLoad() {
        }

        public void onError(AdError adError) {
            onFailed(holder);
        }

        public void onADShow() {
        }

        public void onADExpose() {
        }

        public void onReward(Map<String, Object> map) {
        }

        public void onADClick() {
        }

        public void onVideoComplete() {
        }

        public void onADClose() {
        }

        public void onVideoCached() {
        }

        // 开屏
        public void onADExposure() {
        }

        public void onADClicked() {
        }
    }
}
