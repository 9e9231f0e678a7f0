/*
 * Converts an uploaded file record between JSON and fields. fromJson reads the id, path, width and
 * height from a JSON string, and toJson writes them back together with a status value.
 */
package app.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile {

    // 文件id
    private String fileId;
    // 文件路径
    private String filePath;
    // 图片的宽度
    private int width;
    // 图片的高度
    private int height;
    // 状态
    private int status;

    /**
     * Returns null for a null or empty string, or for text that is not a JSON object. Missing keys
     * become empty strings or 0. fromJson does not read status, so status keeps its default of 0.
     */
    public static UploadFile fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                UploadFile uploadFile = new UploadFile();
                uploadFile.setFileId(object.optString("fileId", ""));
                uploadFile.setFilePath(object.optString("filePath", ""));
                uploadFile.setWidth(object.optInt("width"));
                uploadFile.setHeight(object.optInt("height"));
                return uploadFile;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Builds a fresh JSONObject on each call. With org.json, putting a null fileId or filePath
     * omits that key rather than failing, and a JSONException is printed, after which the partly
     * filled object is returned.
     */
    public JSONObject toJson() {

        JSONObject object = new JSONObject();
        try {
            object.put("fileId", fileId);
            object.put("filePath", filePath);
            object.put("width", width);
            object.put("height", height);
            object.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
