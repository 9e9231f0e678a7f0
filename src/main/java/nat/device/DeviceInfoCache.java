/*
 * Builds one DeviceInfo from the device token, unique id, MAC address and current time, and keeps
 * it in a static field so later callers reuse it. getCachedInfo is the entry point: on a call with
 * a non-null context and nothing cached, it calls buildInfo. buildInfo reads the token under the
 * shared lock and fills the record. computeChecksum hashes the joined fields with Adler-32. A null
 * result from buildInfo is also stored, so the next call tries to build again.
 */
package nat.device;

import android.content.Context;

import java.util.zip.Adler32;

import nat.util.DeviceUtils;
import nat.util.TextUtil;

/**
 * 设备信息缓存管理器
 * 负责构建和缓存设备信息
 *
 */
public class DeviceInfoCache {

    /**
     * Guards buildInfo only; getCachedInfo synchronizes on the class object, so the two methods
     * hold different monitors.
     */
    public static final Object lock = new Object();
    /**
     * Null means nothing has been built yet or the last build returned null; otherwise it holds
     * the record from the first build that succeeded.
     */
    public static DeviceInfo cachedInfo = null;

    /**
     * 计算校验和
     *
     * @param info 设备信息
     * @return 校验和
     */
    public static long computeChecksum(final DeviceInfo info) {
        if (info == null) {
            return 0L;
        }

        // Fields are joined with no separator, in the order token, uniqueId, timestamp,
        // macAddress, deviceId. For example "ab", "u1", 5, "m", "u1" gives "abu15mu1".
        final String data = String.format(
            "%s%s%s%s%s",
            info.getToken(),
            info.getUniqueId(),
            info.getTimestamp(),
            info.getMacAddress(),
            info.getDeviceId()
        );

        if (TextUtil.isEmpty(data)) {
            return 0L;
        }

        // The bytes use the platform default charset; the result is an unsigned 32-bit value held
        // in a long.
        final Adler32 adler32 = new Adler32();
        adler32.reset();
        adler32.update(data.getBytes());

        return adler32.getValue();
    }

    /**
     * 构建设备信息
     *
     * @param context Android 上下文
     * @return 设备信息，构建失败返回 null
     */
    public static DeviceInfo buildInfo(final Context context) {
        if (context == null) {
            return null;
        }

        synchronized (lock) {
            // 获取设备令牌
            String token = TokenProvider.getInstance(context).getToken();
            // A null or empty token aborts the build; the caller caches null and retries on its
            // next call.
            if (TextUtil.isEmpty(token)) {
                return null;
            }

            // 移除末尾的换行符
            if (token.endsWith("\n")) {
                // Only a single trailing newline is removed.
                token = token.substring(0, token.length() - 1);
            }

            final DeviceInfo info = new DeviceInfo();
            // Taken once at build time, so the cached record keeps this timestamp for its whole
            // lifetime.
            final long timestamp = System.currentTimeMillis();
            final String uniqueId = DeviceUtils.getUniqueId(context);
            final String macAddress = DeviceUtils.getMacAddress(context);

            info.setUniqueId(uniqueId);
            // deviceId is filled with the same value as uniqueId.
            info.setDeviceId(uniqueId);
            info.setTimestamp(timestamp);
            info.setMacAddress(macAddress);
            info.setToken(token);

            // 计算并设置校验和
            info.setChecksum(computeChecksum(info));

            return info;
        }
    }

    /**
     * 获取缓存的设备信息，如果不存在则构建
     *
     * @param context Android 上下文
     * @return 设备信息
     */
    public static synchronized DeviceInfo getCachedInfo(final Context context) {
        // 如果已缓存，直接返回
        if (cachedInfo != null) {
            return cachedInfo;
        }

        // 构建新的设备信息
        if (context != null) {
            // Stored even when null, so a failed build is not remembered.
            cachedInfo = buildInfo(context);
            return cachedInfo;
        }

        return null;
    }
}
