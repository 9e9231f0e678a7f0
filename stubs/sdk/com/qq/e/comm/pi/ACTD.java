// Stand-in for the ad SDK (com.qq.e): the delegate behind ADActivity.
package com.qq.e.comm.pi;

public interface ACTD {
    void onDestroy();
}
