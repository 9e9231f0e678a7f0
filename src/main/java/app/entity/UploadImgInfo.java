/*
 * Parses image upload settings from a JSON object: a resource URL, how many images may be chosen,
 * and whether the chosen image is cropped and to what size. It implements Serializable with a
 * fixed serialVersionUID.
 */
package app.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class UploadImgInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    // 最大上传多少张图片
    private int num;
    // 上传图片的方式
    private int upMode;
    // 是否需要裁图
    private boolean isCut;
    // 裁切宽度，高度
    private int cutWidth;
    private int cutHeight;
    // 资源地址
    private String url;

    /**
     * Returns null only for a null object. Missing keys give an empty url, num 1, isCut false and
     * zero crop sizes. upMode is not read here and stays 0 unless setUpMode is called.
     */
    public static UploadImgInfo parseJson(JSONObject json) {
        if (json != null) {
            UploadImgInfo info = new UploadImgInfo();
            info.setUrl(json.optString("url"));
            info.setNum(json.optInt("num", 1));
            info.setCut(json.optBoolean("isCut"));
            info.setCutWidth(json.optInt("cutWidth"));
            info.setCutHeight(json.optInt("cutHeight"));
            // 裁图只支持一张
            if (info.isCut) {
                info.setNum(1);
            }
            return info;
        }
        return null;
    }

    public int getCutHeight() {
        return cutHeight;
    }

    public int getCutWidth() {
        return cutWidth;
    }

    public int getNum() {
        return num;
    }

    public int getUpMode() {
        return upMode;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public void setCutHeight(int cutHeight) {
        this.cutHeight = cutHeight;
    }

    public void setCutWidth(int cutWidth) {
        this.cutWidth = cutWidth;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setUpMode(int upMode) {
        this.upMode = upMode;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
