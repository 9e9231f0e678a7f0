// Stand-in for the ad SDK (com.qq.e): a splash ad. Events come on the main looper. A test may price a
// position (setECPM) and read the last bidding result a position was sent (getBiddingResult).
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.AdBase;

import java.util.HashMap;
import java.util.Map;

public class SplashAD extends AdBase {
    // 加载后的有效期 30 分钟
    private static final long EXPIRE_TIME = 30 * 60 * 1000L;
    // 各广告位的出价（分），未设置的为固定出价；广告都在主线程
    private static final Map<String, Integer> ECPMS = new HashMap<String, Integer>();
    // 各广告位最近收到的竞价结果（没有广告服务端，留在这里）
    private static final Map<String, Map<String, Object>> RESULTS = new HashMap<String, Map<String, Object>>();

    private final SplashADListener listener;

    /**
     * Ignores fetchDelay, the real SDK's load timeout in milliseconds, and never calls onADTick,
     * which the real SDK sends as its countdown runs.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        super(posId);
        this.listener = listener;
    }

    /**
     * Loads without showing; an empty posId answers onNoAD.
     */
    public void fetchFullScreenAdOnly() {
        load(listener::onNoAD, () -> listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_TIME));
    }

    /**
     * Puts a plain view into the container, then reports present, exposure and dismissed.
     */
    public void showFullScreenAd(ViewGroup container) {
        View view = new View(container.getContext());
        view.setBackgroundColor(Color.WHITE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        show(() -> {
            listener.onADPresent();
            listener.onADExposure();
            listener.onADDismissed();
        });
    }

    @Override
    public int getECPM() {
        Integer ecpm = ECPMS.get(posId);
        return ecpm != null ? ecpm : super.getECPM();
    }

    public static void setECPM(String posId, int ecpm) {
        ECPMS.put(posId, ecpm);
    }

    public static Map<String, Object> getBiddingResult(String posId) {
        return RESULTS.get(posId);
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        RESULTS.put(posId, map);
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        RESULTS.put(posId, map);
    }
}
