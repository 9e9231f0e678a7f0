// Stand-in for the ad SDK (com.qq.e): one loaded native ad. The app renders none, so it is never
// marked shown.
package com.qq.e.ads.nativ;

import com.qq.e.ads.AdBase;

public class NativeUnifiedADData extends AdBase {

    NativeUnifiedADData() {
        super(null);
        loaded = true;
    }
}
