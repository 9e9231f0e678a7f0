// Stand-in for the ad SDK (com.qq.e): loads native ads. Results come on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main looper with count blank ads, made without any ad request, or with onNoAD for
 * an empty posId.
 */
public class NativeUnifiedAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Loads count ads; an empty posId answers onNoAD.
     */
    public void loadData(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "empty posId"));
                    return;
                }
                List<NativeUnifiedADData> list = new ArrayList<NativeUnifiedADData>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeUnifiedADData());
                }
                listener.onADLoaded(list);
            }
        });
    }
}
