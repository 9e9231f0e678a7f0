// Stand-in for the ad SDK (com.qq.e): the common type of a loaded ad.
package com.qq.e.comm.pi;

public interface LADI {
    /**
     * True while the ad is loaded and not yet shown.
     */
    boolean isValid();
}
