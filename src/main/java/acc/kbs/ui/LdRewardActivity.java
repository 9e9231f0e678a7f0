/*
 * Shows one advertisement for a reward request passed in by intent, then reports the outcome back
 * by local broadcast. onCreate reads the request JSON and the bidding position. loadAd either
 * reuses a pooled ad from AdPool or starts a fresh load of a reward video, native or interstitial
 * ad. The SDK listeners funnel into onADLoadCallback, the show/expose callbacks, onRewardCallback
 * and finally onClosed. Status, ECPM and the reward transaction id build up in fields until
 * onClosed writes them into the request, adds a reqSign, broadcasts it once and finishes the
 * activity.
 */
package acc.kbs.ui;

import acc.kbs.app.TycApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

import app.entity.AdHolder;

import nat.dialog.ProgressDialogHelper;

import app.bridge.ActivityTracker;
import app.bridge.AdPool;
import app.bridge.BiddingReporter;
import app.bridge.AppConstants;
import app.bridge.DataUtils;
import app.bridge.AesCipher;

import nat.ad.RewardAd;
import nat.ads.RewardAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdRewardActivity extends Activity {
    /**
     * Milliseconds after loadAd starts during which the back key is ignored even when no ad is
     * showing; see onKeyDown.
     */
    private int minTimeWhenNoAD = 3000;//点击返回键最小时间（无广告）
    private boolean isHideNavigation = true;//隐藏导航栏
    private boolean isFullScreen;
    private boolean statusFontLight;
    /**
     * Set once an ad is showing or about to be shown; while it is true the back key is always
     * swallowed.
     */
    private boolean isInAdv;
    private boolean isWelcome = true;
    private long startTime;
    /**
     * Only values 2 to 5 are loaded: 2 reward video, 3 native, 4 full-screen interstitial, 5
     * normal interstitial. Anything else cancels in onCreate. A valid pooled ad may replace it
     * through adType.
     */
    private int posType;//广告类型
    private String posId;
    private boolean volumeOn;//声音播放开关
    private String customData;//服务器验证回调时将该字段回传
    private String userId;//服务器验证回调时将该字段回传
    private UnifiedInterstitialAD mInterstitialAD;
    private ProgressDialogHelper mProgressBar;
    private boolean isProgressBarVisible;
    private RewardVideoAD myRewardVideoAD;
    /**
     * Pooled holder the current ad came from, or null for a fresh load; onClosed takes the ECPM
     * and position id from it when it is present.
     */
    private AdHolder currGdtAd;
    private NativeUnifiedADData mUnifiedADData;
    /**
     * Type actually being served; it starts as posType and is overwritten by a valid pooled ad's
     * type.
     */
    private int adType;
    /**
     * 0 means nothing seen, 1 shown or exposed, 2 rewarded; onClosed writes it into advStatus.
     */
    private int currAdvStatus;
    /**
     * ECPM read from a freshly loaded ad; used when no pooled holder supplies a priority.
     */
    private int currEcpm;

    /**
     * Request JSON from the intent; onClosed changes it and sends it back as a string. If it
     * failed to parse, no ad details are reported.
     */
    private JSONObject rewardAdReq;
    /**
     * Echoed unchanged in the result broadcast so the sender can match the result to its request.
     */
    private String receFlag;
    private String currTransId;//交易单号
    private String bizPos;
    /**
     * Guards onClosed so the result is broadcast and finish is called only once, even when both a
     * close and an error callback arrive.
     */
    private boolean isClosed;
    /**
     * Set by finish so that load callbacks arriving afterwards do nothing.
     */
    private boolean isFinished;
    private boolean currAllowReward;

    private boolean isMainLooper() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Picks what to show. A pooled ad only counts when hasValidAd is true, and then its type wins
     * over posType. Example: posType 2 with a valid pooled type-5 ad routes to
     * loadUnifiedInterstitialAd. Types outside 2 to 5 cancel at once.
     */
    private void loadAd() {
        startTime = System.currentTimeMillis();
        adType = posType;
        AdHolder ad = AdPool.pollAd();//本地缓存
        if (ad != null && ad.hasValidAd()) {
            adType = ad.getType();
        } else
            ad = null;

        if (adType == 2) {//激励广告
            loadRewardVideoAd(ad);
        } else if (adType == 3) {//原生模板
            loadUnifiedAd(ad);
        } else if (adType == 4 || adType == 5) {//插屏（全屏或普通）
            loadUnifiedInterstitialAd(ad);
        } else {
            onCanceled();
        }

        // Clears the ad reference inside the holder once a loader has taken it; currGdtAd may
        // still keep the holder for its priority and position id.
        if (ad != null) ad.setAd(null);
    }

    /**
     * Shows a pooled reward video directly and points its listener at this activity. Otherwise it
     * creates a new one whose server-side verification carries customData and userId, shows the
     * progress dialog, and waits for onADLoad.
     */
    private void loadRewardVideoAd(AdHolder ad) {
        if (ad != null) {
            myRewardVideoAD = ad.asRewardVideo();
        }
        if (myRewardVideoAD != null) {//弹框
            isInAdv = true;
            // Here myRewardVideoAD is non-null only when it came from ad, so currGdtAd is never
            // null before getRewardAd() is called.
            currGdtAd = ad;
            currGdtAd.getRewardAd().setListener(rewardVideoADListener);
            myRewardVideoAD.showAD(this);
        } else {//加载
            ServerSideVerificationOptions serverSideVerificationOptions =
                    new ServerSideVerificationOptions.Builder()
                            .setCustomData(customData)
                            .setUserId(userId)
                            .build();
            showProgressBar("");
            myRewardVideoAD = new RewardVideoAD(this, posId, rewardVideoADListener, volumeOn);
            myRewardVideoAD.setServerSideVerificationOptions(serverSideVerificationOptions);
            myRewardVideoAD.loadAD();
        }
    }

    /**
     * A pooled native ad is only marked as in-ad here. A fresh one is requested with loadData(1),
     * asking for a single ad, and the result arrives in nativeADUnifiedListener.
     */
    private void loadUnifiedAd(AdHolder ad) {
        if (ad != null) {
            mUnifiedADData = ad.asNativeAd();
        }
        if (mUnifiedADData != null) {//弹框
            isInAdv = true;
            currGdtAd = ad;
        } else {//加载
            showProgressBar("");
            NativeUnifiedAD mAdManager = new NativeUnifiedAD(this, posId, nativeADUnifiedListener);
            mAdManager.loadData(1);
        }
    }

    /**
     * Shows a pooled interstitial full-screen for type 4 and as a normal one for type 5. Otherwise
     * it loads a new ad with the matching call and shows it from onADLoadCallback.
     */
    private void loadUnifiedInterstitialAd(AdHolder ad) {
        if (ad != null) {
            mInterstitialAD = ad.asInterstitial();
        }
        if (mInterstitialAD != null) {//弹框
            isInAdv = true;
            currGdtAd = ad;
            if (adType == 4) {
                mInterstitialAD.showFullScreenAD(this);
            } else
                mInterstitialAD.show(this);
        } else {//加载
            showProgressBar("");
            mInterstitialAD = new UnifiedInterstitialAD(this, posId, unifiedInterstitialADListener);
            if (adType == 4) {
                mInterstitialAD.loadFullScreenAD();
            } else
                mInterstitialAD.loadAD();// 加载普通插屏广告
        }
    }

    /**
     * Both onADLoad variants lead to onADLoadCallback. Close and error both end in onClosed, so
     * the result is sent whether or not the video played.
     */
    private RewardAdListener rewardVideoADListener = new RewardAdListener() {
        @Override
        public void onADLoad() {
            onADLoadCallback();
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onADShow() {
            onADShowCallback();
        }

        @Override
        public void onADExpose() {
            onADExposeCallback();
        }

        @Override
        public void onReward(Map<String, Object> map) {
            // The reward map may be null or lack transId; a null id is stored and left out of the
            // transItems entry.
            String transId = null;
            if (map != null) {
                transId = (String) map.get("transId");
            }
            onRewardCallback(transId);
        }

        @Override
        public void onADClick() {

        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onADClose() {
            onClosed();
        }

        @Override
        public void onError(AdError adError) {
            onCanceled();
        }

        @Override
        public void onADLoad(RewardAd rewardAd) {
            onADLoadCallback();
        }
    };

    private UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {

        /**
         * 广告关闭后的回调
         */
        public void onADClosed() {
            onClosed();
        }

        /**
         * 广告点击时的回调
         */
        public void onADClicked() {
        }

        /**
         * 广告曝光时的回调
         */
        public void onADExposure() {
            onADExposeCallback();
        }

        public void onADLeftApplication() {
        }

        /**
         * 广告成功加载时的回调
         */
        public void onADReceive() {
            onADLoadCallback();
        }

        /**
         * 视频插屏素材缓存成功回调
         */
        public void onVideoCached() {
        }

        @Override
        public void onNoAD(AdError adError) {
            onCanceled();
        }

        /**
         * 模板插屏渲染成功回调
         */
        @Override
        public void onRenderSuccess() {
            onADShowCallback();
        }

        /**
         * 模板插屏渲染失败回调
         */
        @Override
        public void onRenderFail() {
            // Closes the failed interstitial before cancelling.
            mInterstitialAD.close();
            onCanceled();
        }
    };

    private NativeADUnifiedListener nativeADUnifiedListener = new NativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            // Only the first ad is used. A null or empty list leaves mUnifiedADData as it was, and
            // onADLoadCallback then cancels if it is null or invalid.
            if (list != null && !list.isEmpty()) {
                mUnifiedADData = list.get(0);
            }
            onADLoadCallback();
        }

        @Override
        public void onNoAD(AdError adError) {
            onCanceled();
        }
    };


    /**
     * Raises the status from 0 to 1 only, so an exposure after a reward does not lower 2 back to
     * 1.
     */
    private void onADExposeCallback() {
        if (currAdvStatus == 0)
            currAdvStatus = 1;
    }

    /**
     * Runs after a fresh load. It checks that the ad is still valid (and, for video, not yet
     * shown), hides the progress dialog and records the ECPM. It then reports the bid result
     * through BiddingReporter and shows the ad; an invalid ad cancels instead.
     */
    private void onADLoadCallback() {
        if (isFinished) return;
        if (adType == 2) {//激励广告
            if (!myRewardVideoAD.hasShown() && myRewardVideoAD.isValid()) {
                closeProgressBar();
                isInAdv = true;
                currEcpm = myRewardVideoAD.getECPM();
                BiddingReporter.reportBidResult(myRewardVideoAD, 0, currEcpm, 0, true);
                myRewardVideoAD.showAD(this);
            } else
                onCanceled();
        } else if (adType == 3) {//原生模板
            if (mUnifiedADData == null || !mUnifiedADData.isValid()) {
                onCanceled();
                return;
            }
            closeProgressBar();
            isInAdv = true;
            currEcpm = mUnifiedADData.getECPM();
            BiddingReporter.reportBidResult(mUnifiedADData, 0, currEcpm, 0, true);
            // Nothing here renders a native ad, so it ends once its load is reported.
            onClosed();
        } else if (adType == 4 || adType == 5) {//插屏（全屏或普通插屏）
            if (!mInterstitialAD.isValid()) {
                onCanceled();
                return;
            }
            closeProgressBar();
            isInAdv = true;
            currEcpm = mInterstitialAD.getECPM();
            BiddingReporter.reportBidResult(mInterstitialAD, 0, currEcpm, 0, true);
            if (adType == 4)
                mInterstitialAD.showFullScreenAD(this);
            else
                mInterstitialAD.show(this);
        } else {
            onCanceled();
        }
    }

    private void onADShowCallback() {
        if (currAdvStatus == 0)
            currAdvStatus = 1;
    }

    private void openPage() {
        Intent intent = new Intent(this, YmbH5Activity.class);
        intent.putExtra("url", "home/task.htm?pgFlag=3");
        intent.putExtra("showHeader", false);
        intent.putExtra("receFlag", this.toString());
        startActivity(intent);
    }

    /**
     * Cancellation and a normal close share one path; the difference shows only in advStatus and
     * transItems.
     */
    private void onCanceled() {
        onClosed();
    }

    /**
     * Builds the result broadcast. Example: a pooled ad with priority 120 that rewarded with
     * transId "t1" adds {"transId":"t1","ecpm":120,"posId":...} to transItems and sets advEcpm to
     * 120 and advStatus to 2.
     */
    private void onClosed() {
        if (isClosed) return;
        isClosed = true;
        closeProgressBar();
        Intent intent = new Intent();
        intent.setAction(AppConstants.actionAdResult);
        intent.putExtra("receFlag", receFlag);
        if (rewardAdReq != null) {
            try {
                // Pooled ads report their holder priority; fresh ones report the ECPM read at
                // load, which stays 0 if loading never succeeded.
                int ecpm = currGdtAd != null ? currGdtAd.getPriority() : currEcpm;
                if (currAllowReward) {
                    JSONArray jsonArray = rewardAdReq.optJSONArray("transItems");
                    if (jsonArray == null) jsonArray = new JSONArray();
                    JSONObject item = new JSONObject();
                    if (!TextUtils.isEmpty(currTransId)) item.put("transId", currTransId);
                    item.put("ecpm", ecpm);
                    item.put("posId", currGdtAd != null ? currGdtAd.getPosId() : posId);
                    jsonArray.put(item);
                    rewardAdReq.put("transItems", jsonArray);
                }
                rewardAdReq.put("advEcpm", ecpm);
                rewardAdReq.put("advStatus", currAdvStatus);
                rewardAdReq.put("advUnified", false);
                // reqSign is derived from reqId as text; a missing reqId gives optInt's default 0,
                // so "0" is encrypted.
                rewardAdReq.put("reqSign", AesCipher.encryptToHex(String.valueOf(rewardAdReq.optInt("reqId"))));
            } catch (Exception e) {
            }
            intent.putExtra("rewardAdReq", rewardAdReq.toString());
        }
        // The broadcast goes through the application context, not this activity, which finishes
        // right after.
        LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(intent);
        finish();
    }

    /**
     * Called when the SDK grants the reward; it sets the flag that makes onClosed append a
     * transItems entry.
     */
    private void onRewardCallback(String transId) {
        currAdvStatus = 2;
        currAllowReward = true;
        currTransId = transId;
    }

    private ProgressDialogHelper.ProgressDialogListener onCloseListener
            = new ProgressDialogHelper.ProgressDialogListener() {
        @Override
        public void onClose(String token, int from) {
            isProgressBarVisible = false;
        }
    };

    private void showProgressBar(String message) {
        showProgressBar(message, false);
    }

    /**
     * Creates the dialog helper lazily on first use; a null or empty message becomes "".
     */
    private void showProgressBar(String message, boolean canCancel) {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialogHelper(this, onCloseListener);
        }
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        mProgressBar.show("", message, canCancel);
        isProgressBarVisible = true;
    }

    public void closeProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
        isProgressBarVisible = false;
    }

    /**
     * isFinished is set after super.finish, and each call unregisters the activity from
     * ActivityTracker.
     */
    @Override
    public void finish() {
        super.finish();
        isFinished = true;
        ActivityTracker.getInstance().unregisterActivity(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            receFlag = intent.getStringExtra("receFlag");
            // posId and posType stay unset when the request or advPosCfg is missing, and the check
            // below turns that into a cancellation.
            rewardAdReq = DataUtils.parseJson(intent.getStringExtra("rewardAdReq"));
            if (rewardAdReq != null) {
                bizPos = rewardAdReq.optString("bizPos");
                volumeOn = rewardAdReq.optBoolean("volumeOn", true);
                customData = rewardAdReq.optString("customData");
                userId = rewardAdReq.optString("userid");
                JSONObject jsonObject = rewardAdReq.optJSONObject("advPosCfg");
                if (jsonObject != null) {
                    posId = jsonObject.optString("biddingPosId");
                    posType = jsonObject.optInt("biddingPosType", 0);
                }
            }
        }
        // Registered before any early cancel, since finish unregisters it.
        ActivityTracker.getInstance().registerActivity(this);

        if (TextUtils.isEmpty(posId) || posType < 2 || posType > 5) {
            onCanceled();
        } else {
            loadAd();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is ignored while an ad is up and during the first minTimeWhenNoAD ms. Example:
            // with no ad, a press at 1200 ms is ignored, and a press at 3500 ms cancels.
            if (isInAdv || System.currentTimeMillis() - startTime < minTimeWhenNoAD)
                return true;
            onCanceled();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
