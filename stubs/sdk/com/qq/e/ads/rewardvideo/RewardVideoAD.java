// Stand-in for the ad SDK (com.qq.e): a reward video ad. Events come on the main looper.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.AdBase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD extends AdBase {
    private final RewardVideoADListener listener;

    /**
     * Ignores volumeOn; the real SDK mutes the video when it is false.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        super(posId);
        this.listener = listener;
    }

    /**
     * There is no ad server to check the reward with.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    /**
     * An empty posId answers onError.
     */
    public void loadAD() {
        load(listener::onError, () -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /**
     * Plays the video through: show, expose, reward with a new transId, complete, close.
     */
    public void showAD(Activity activity) {
        show(() -> {
            listener.onADShow();
            listener.onADExpose();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("transId", UUID.randomUUID().toString().replace("-", ""));
            listener.onReward(map);
            listener.onVideoComplete();
            listener.onADClose();
        });
    }

    public boolean hasShown() {
        return shown;
    }
}
