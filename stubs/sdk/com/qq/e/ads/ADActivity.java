// Stand-in for the ad SDK (com.qq.e): the activity that hosts an ad page.
package com.qq.e.ads;

import android.app.Activity;

import com.qq.e.comm.pi.ACTD;

public class ADActivity extends Activity {
    // 广告页的代理，onDestroy 关闭广告页
    protected ACTD a_4 = new ACTD() {
        @Override
        public void onDestroy() {
            finish();
        }
    };
}
