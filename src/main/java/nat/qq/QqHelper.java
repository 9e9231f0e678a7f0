/*
 * Shares a link to QQ without the QQ SDK. The lazily created singleton checks that QQ is
 * installed, then sends a plain-text ACTION_SEND intent aimed at the QQ package. It returns 1 once
 * the intent is started and 0 otherwise.
 */
package nat.qq;

import acc.kbs.ui.BaseActivity;

import android.content.Intent;

import app.bridge.UpdateManager;

import org.json.JSONObject;

/**
 * QQ 分享（没有 QQ SDK，交给 QQ 的系统分享入口）
 */
public class QqHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static QqHelper instance;

    /**
     * Synchronised so that concurrent first calls still create only one instance.
     */
    public static synchronized QqHelper getInstance() {
        if (instance == null) {
            instance = new QqHelper();
        }
        return instance;
    }

    /**
     * 分享 {"title", "desc", "url"} 到 QQ
     * @return 1 已交给 QQ，0 未安装 QQ 或无法分享
     */
    public int share(BaseActivity activity, String tag, String json) {
        // Returns 0 before any parsing when QQ is not installed.
        if (!UpdateManager.isPackageInstalled(QQ_PACKAGE)) {
            return 0;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String title = obj.optString("title");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // setPackage restricts the send intent to QQ's own activities.
            intent.setPackage(QQ_PACKAGE);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The text is title, desc and url on three lines; missing keys give empty strings, so
            // a line may be blank.
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + obj.optString("desc") + "\n" + obj.optString("url"));
            activity.startActivity(intent);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 交由 QQ 处理的返回；系统分享入口不带回结果，没有可处理的内容
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
