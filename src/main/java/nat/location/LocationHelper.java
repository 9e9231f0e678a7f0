/*
 * Asks the backend's iploc/getIpLoc.do endpoint for an IP location. Each request runs on a new
 * thread, builds the URL from app identity fields and signing parameters, and maps the JSON reply
 * to an IpLocation. The result goes back through ThreadUtil.post, with null when no JSON came
 * back.
 */
package nat.location;

import acc.kbs.app.TycApplication;

import android.os.Build;

import org.json.JSONObject;

import app.bridge.ApiHost;
import app.bridge.DataUtils;
import app.bridge.HttpClient;
import app.bridge.RequestSigner;
import app.bridge.ThreadUtil;

/**
 * 通过后台接口 iploc/getIpLoc.do 按 ip 定位
 */
public class LocationHelper {

    /**
     * 在子线程请求定位，结果在主线程回调，失败时回调 null
     *
     * @param option   未使用（调用方传 null）
     * @param listener 结果回调
     */
    public static void requestLocation(Object option, final LocationListener listener) {
        // One new thread per call; concurrent calls each send their own request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiHost.getBaseUrl() + "iploc/getIpLoc.do" + "?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
                url += "&pkg=" + TycApplication.packageName;
                url += RequestSigner.buildQueryString();
                url += "&sdkint=" + Build.VERSION.SDK_INT;

                IpLocation location = null;
                // When parseJson returns null, for example after a failed request, location stays
                // null and the listener receives null.
                JSONObject json = DataUtils.parseJson(HttpClient.httpGet(url));
                if (json != null) {
                    location = new IpLocation("iploc");
                    location.setProvince(json.optString("province"));
                    location.setCity(json.optString("city"));
                    location.setCityCode(json.optString("cityCode"));
                    // The time is the wall-clock time of the reply, set on success only.
                    location.setLastTime(System.currentTimeMillis());
                }

                // Copied to a final local so the inner Runnable can capture it.
                final IpLocation result = location;
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveLocation(result);
                    }
                });
            }
        }).start();
    }
}
