package nat.device;

import android.content.Context;

import nat.util.TextUtil;

/**
 * 设备 ID 提供者
 *
 */
public class DeviceIdProvider {

    private static final String DEFAULT_DEVICE_ID = "ffffffffffffffffffffffff";

    /**
     * 获取设备ID
     *
     * @param context 上下文
     * @return 设备ID
     */
    public static String getDeviceId(Context context) {
        // Falls back to the fixed all-f ID when no info can be built (null context or empty token)
        // or the cached token is empty.
        final DeviceInfo info = DeviceInfoCache.getCachedInfo(context);
        if (info != null && !TextUtil.isEmpty(info.getToken())) {
            return info.getToken();
        }
        return DEFAULT_DEVICE_ID;
    }

    /**
     * 获取设备ID（兼容旧版本）
     *
     * @param context 上下文
     * @return 设备ID
     * @deprecated 使用 {@link #getDeviceId(Context)} 替代
     */
    @Deprecated
    public static String getDeviceIdCompat(Context context) {
        return getDeviceId(context);
    }
}
