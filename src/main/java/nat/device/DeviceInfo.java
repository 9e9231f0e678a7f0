package nat.device;

/**
 * 设备信息数据类
 * 用于封装设备的各种信息
 *
 */
public class DeviceInfo {

    /**
     * 令牌
     */
    public String token = "";

    /**
     * 时间戳
     */
    public long timestamp = 0L;

    /**
     * 唯一标识符
     */
    public String uniqueId = "";

    /**
     * MAC地址
     */
    public String macAddress = "";

    /**
     * 设备ID
     */
    public String deviceId = "";

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The checksum is discarded, so computeChecksum is the only way to obtain it and it is never
     * read back from here.
     */
    public void setChecksum(long checksum) {
        // 校验和不保存
    }

    /**
     * 设置设备ID
     *
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * buildInfo stores the same value here as in uniqueId.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置时间戳
     *
     * @param timestamp 时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 设置MAC地址
     *
     * @param macAddress MAC地址
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * 获取令牌
     *
     * @return 令牌
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置唯一标识
     *
     * @param uniqueId 唯一标识
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * 获取唯一标识
     *
     * @return 唯一标识
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * 设置令牌
     *
     * @param token 令牌
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获取MAC地址
     *
     * @return MAC地址
     */
    public String getMacAddress() {
        return macAddress;
    }
}
