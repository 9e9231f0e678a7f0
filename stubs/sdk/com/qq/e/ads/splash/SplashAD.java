// Stand-in for the ad SDK (com.qq.e): a splash ad. Events come on the main looper.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAD implements LADI, IBidding {
    // 固定出价（分）
    private static final int ECPM = 100;
    // 加载后的有效期 30 分钟
    private static final long EXPIRE_TIME = 30 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;
    private boolean shown;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Loads without showing; an empty posId answers onNoAD.
     */
    public void fetchFullScreenAdOnly() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "empty posId"));
                    return;
                }
                loaded = true;
                listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_TIME);
            }
        });
    }

    /**
     * Puts a plain view into the container, then reports present, exposure and dismissed.
     */
    public void showFullScreenAd(ViewGroup container) {
        shown = true;
        View view = new View(container.getContext());
        view.setBackgroundColor(Color.WHITE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
                listener.onADExposure();
                listener.onADDismissed();
            }
        });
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
