// Stand-in for the ad SDK (com.qq.e): an interstitial ad, full screen or normal. Events come on the
// main looper.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class UnifiedInterstitialAD implements LADI, IBidding {
    // 固定出价（分）
    private static final int ECPM = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadFullScreenAD() {
        load();
    }

    public void loadAD() {
        load();
    }

    /**
     * An empty posId answers onNoAD.
     */
    private void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "empty posId"));
                    return;
                }
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    public void showFullScreenAD(Activity activity) {
        show(activity);
    }

    /**
     * Reports render success and exposure, then the close.
     */
    public void show(Activity activity) {
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess();
                listener.onADExposure();
                listener.onADClosed();
            }
        });
    }

    /**
     * Drops the ad; it is no longer valid.
     */
    public void close() {
        loaded = false;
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
