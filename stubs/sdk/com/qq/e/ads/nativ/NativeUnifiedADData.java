// Stand-in for the ad SDK (com.qq.e): one loaded native ad. The app renders none, so it is never
// marked shown.
package com.qq.e.ads.nativ;

import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.pi.LADI;

import java.util.Map;

public class NativeUnifiedADData implements LADI, IBidding {
    // 固定出价（分）
    private static final int ECPM = 100;

    NativeUnifiedADData() {
    }

    @Override
    public boolean isValid() {
        return true;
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
