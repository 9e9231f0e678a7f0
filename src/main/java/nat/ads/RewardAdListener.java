package nat.ads;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;

import nat.ad.RewardAd;

/**
 * 激励视频广告回调：SDK 的回调加上缓存广告加载完成的回调
 */
public interface RewardAdListener extends RewardVideoADListener {
    /**
     * 缓存的激励广告加载完成
     *
     * @param rewardAd 该广告的回调转发者
     */
    void onADLoad(RewardAd rewardAd);
}
