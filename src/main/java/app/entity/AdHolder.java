/*
 * Wraps one loaded ad with the data used to rank and find it: a type code, a priority, a load
 * timestamp, the ad position id and a bidding flag. The ad field holds the platform ad through its
 * LADI interface. The as... methods narrow it to the native, reward video, splash or interstitial
 * class, or return null when it is absent or of another class. RewardAd and SplashAd wrappers sit
 * in their own fields and are set and read apart from the LADI ad. Holders sort by priority,
 * highest first, so a sorted list puts the preferred ad at index 0.
 */
package app.entity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.pi.LADI;

import nat.ad.RewardAd;
import nat.splash.SplashAd;

public class AdHolder implements Comparable<AdHolder> {

    private int type;
    private int priority;
    private long timestamp;
    private LADI ad;
    private RewardAd rewardAd;
    private String posId;
    private SplashAd splashAd;
    private boolean bidding;

    public int getType() {
        return type;
    }

    // 按优先级从高到低排序
    @Override
    public int compareTo(AdHolder holder) {
        // A higher priority on this holder returns -1, so a sort places it first; for example,
        // priorities 5 and 3 give -1 and order 5 before 3, while equal priorities give 0.
        if (priority > holder.getPriority())
            return -1;
        else if (priority < holder.getPriority())
            return 1;
        return 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAd(LADI ad) {
        this.ad = ad;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setRewardAd(RewardAd rewardAd) {
        this.rewardAd = rewardAd;
    }

    public void setSplashAd(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    public void setBidding(boolean bidding) {
        this.bidding = bidding;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LADI getAd() {
        return ad;
    }

    public NativeUnifiedADData asNativeAd() {
        // An ad of another class yields null rather than a ClassCastException, so callers must
        // null-check the result.
        if (ad != null && ad instanceof NativeUnifiedADData)
            return (NativeUnifiedADData) ad;
        return null;
    }

    public String getPosId() {
        return posId;
    }

    public RewardVideoAD asRewardVideo() {
        if (ad != null && ad instanceof RewardVideoAD)
            return (RewardVideoAD) ad;
        return null;
    }

    public RewardAd getRewardAd() {
        return rewardAd;
    }

    public SplashAD asSplash() {
        if (ad != null && ad instanceof SplashAD)
            return (SplashAD) ad;
        return null;
    }

    public SplashAd getSplashAd() {
        return splashAd;
    }

    public UnifiedInterstitialAD asInterstitial() {
        if (ad != null && ad instanceof UnifiedInterstitialAD)
            return (UnifiedInterstitialAD) ad;
        return null;
    }

    public boolean isBidding() {
        return bidding;
    }

    /**
     * An ad counts only if present and still reporting itself valid; the bidding flag is tracked
     * separately and not checked here.
     */
    public boolean hasValidAd() {
        return ad != null && ad.isValid();
    }
}
