// Stand-in for the ad SDK (com.qq.e): settings shared by every ad, which only the ad server would
// read; this stand-in has none, so they are not kept.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {

    public static void setChannel(int channel) {
    }

    public static void setExtraUserData(Map<String, String> extraUserData) {
    }
}
