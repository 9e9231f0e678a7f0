package nat.location;

/**
 * Implementations must check for null before reading the location.
 */
public interface LocationListener {
    /**
     * 在主线程回调；定位失败时 location 为 null
     */
    void onReceiveLocation(IpLocation location);
}
