// Stand-in for the ad SDK (com.qq.e): a reward video ad. Events come on the main looper.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD implements LADI, IBidding {
    // 固定出价（分）
    private static final int ECPM = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    /**
     * An empty posId answers onError.
     */
    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(4001, "empty posId"));
                    return;
                }
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /**
     * Plays the video through: show, expose, reward with a new transId, complete, close.
     */
    public void showAD(Activity activity) {
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("transId", UUID.randomUUID().toString().replace("-", ""));
                listener.onReward(map);
                listener.onVideoComplete();
                listener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean isValid() {
        return loaded && !shown;
    }

    public int getECPM() {
        return ECPM;
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        // 没有广告服务端，竞价结果无处上报
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
    }
}
