/*
 * Holds an IP location result with province, city, city code and the time it was taken. The text
 * fields start as empty strings, so toQueryString prints no null unless a setter stores null.
 */
package nat.location;

import app.bridge.DataUtils;

/**
 * ip 定位结果：省、市、城市编码和定位时间（毫秒）
 */
public class IpLocation {
    private String province = "";
    private String city = "";
    private String cityCode = "";
    /**
     * Written by setLastTime and read back by getTime; it stays 0 until set.
     */
    private long lastTime;

    /**
     * @param source 定位来源（如 "baidu"），不保存
     */
    public IpLocation(String source) {
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * 定位时间（毫秒），与 setLastTime 是同一个值
     */
    public long getTime() {
        return lastTime;
    }

    /**
     * 拼在请求地址后的参数，以 & 开头
     */
    public String toQueryString() {
        // Each value goes through DataUtils.urlEncode; the leading & lets the result follow an
        // existing query string.
        return "&province=" + DataUtils.urlEncode(province)
                + "&city=" + DataUtils.urlEncode(city)
                + "&cityCode=" + DataUtils.urlEncode(cityCode);
    }
}
