// Stand-in for the ad SDK (com.qq.e): what its ads share. A load answers on the main looper and
// fails for an empty posId; an ad is valid from its load until it is shown; it bids a fixed price,
// and there is no ad server to hear the bidding results.
package com.qq.e.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.function.Consumer;

public abstract class AdBase implements LADI, IBidding {
    // 固定出价（分）
    private static final int ECPM = 100;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String posId;
    protected boolean loaded;
    protected boolean shown;

    protected AdBase(String posId) {
        this.posId = posId;
    }

    /**
     * On the main looper: failed for an empty posId, else the ad is loaded and loaded runs.
     */
    protected void load(final Consumer<AdError> failed, final Runnable loaded) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    failed.accept(new AdError(4001, "empty posId"));
                    return;
                }
                AdBase.this.loaded = true;
                loaded.run();
            }
        });
    }

    /**
     * The ad is shown; its events follow on the main looper.
     */
    protected void show(Runnable events) {
        shown = true;
        handler.post(events);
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
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
    }
}
