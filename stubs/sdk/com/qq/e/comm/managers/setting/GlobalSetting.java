// Stand-in for the ad SDK (com.qq.e): settings shared by every ad.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    private static int channel;
    private static Map<String, String> extraUserData;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }

    public static void setExtraUserData(Map<String, String> extraUserData) {
        GlobalSetting.extraUserData = extraUserData;
    }
}
