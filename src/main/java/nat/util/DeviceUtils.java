/*
 * Reads device identifiers: the Android Id comes from StorageUtils, and the Wi-Fi MAC is read
 * through the application context's WifiManager.
 */
package nat.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.bridge.StorageUtils;

/**
 * 设备标识
 */
public class DeviceUtils {

    /**
     * Android Id
     */
    public static String getUniqueId(Context context) {
        return StorageUtils.getAndroidId(context);
    }

    /**
     * wifi 网卡的 mac 地址（Android 6.0 起系统统一返回 02:00:00:00:00:00），取不到时为空串
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // A missing connection info or a null MAC gives the empty string, so in these cases
        // callers get "" rather than null.
        if (info == null || info.getMacAddress() == null) {
            return "";
        }
        return info.getMacAddress();
    }
}
