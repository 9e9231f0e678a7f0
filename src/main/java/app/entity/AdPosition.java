/*
 * Builds an ad position from a JSON object holding its id, a fetch delay and a waterfall array,
 * which is kept as the raw JSONArray.
 */
package app.entity;

import app.bridge.DataUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位实体
 */
public class AdPosition {
    // 广告位 id
    private String posId;
    // 拉取延迟，不大于 0 时记为 0
    private int fetchDelay;
    // 瀑布流配置
    private JSONArray waterfalls;

    public static AdPosition parseJson(JSONObject json) {
        if (json != null) {
            String posId = json.optString("posId");
            int fetchDelay = json.optInt("fetchDelay");
            JSONArray waterfalls = json.optJSONArray("waterfalls");
            // A position is kept if it has a non-blank id or a non-empty waterfall array, so a
            // position may come back with a blank id; with neither, or with a null object,
            // parseJson returns null.
            if (!DataUtils.isBlank(posId) ||
                    (waterfalls != null && waterfalls.length() > 0)) {
                AdPosition position = new AdPosition();
                position.setPosId(posId);
                position.setWaterfalls(waterfalls);
                // For example, -200 is stored as 0 while 300 stays 300.
                position.setFetchDelay(fetchDelay <= 0 ? 0 : fetchDelay);
                return position;
            }
        }
        return null;
    }

    public int getFetchDelay() {
        return fetchDelay;
    }

    public void setFetchDelay(int fetchDelay) {
        this.fetchDelay = fetchDelay;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setWaterfalls(JSONArray waterfalls) {
        this.waterfalls = waterfalls;
    }

    public String getPosId() {
        return posId;
    }

    public JSONArray getWaterfalls() {
        return waterfalls;
    }
}
