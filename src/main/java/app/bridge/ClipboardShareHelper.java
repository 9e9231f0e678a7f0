/*
 * Reads the primary clipboard, looks for a share code wrapped as $#...#$, and sends a code of
 * exactly 11 ASCII letters and digits to the server's share/check endpoint, then empties the
 * clipboard. The request runs in an AsyncTask. A response whose status is true is forwarded to the
 * current page through ActivityTracker.callPage, using the response's code as the function name
 * and its param object as JSON text. copyToClipboard writes plain text the other way.
 */
package app.bridge;

import acc.kbs.app.TycApplication;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剪贴板分享帮助类
 * 用于检测剪贴板中的分享码并处理分享
 */
public class ClipboardShareHelper {
    
    // 分享检测中标志，避免重复请求
    private static boolean shareInProgress = false;
    
    /**
     * 检查剪贴板中是否有分享口令
     * 仅支持 $#分享码#$ 格式（分享码为11位字母数字）
     */
    public static void checkClipboardShare() {
        // Every failure, such as a missing clipboard service, ends the check silently through the
        // catch below.
        try {
            Context context = TycApplication.getAppContext();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            
            // 检查剪贴板是否有内容
            if (!clipboard.hasPrimaryClip()) {
                return;
            }
            
            ClipDescription description = clipboard.getPrimaryClipDescription();
            // Clips with no text/plain entry, for example HTML-only or URI-only clips, are
            // ignored.
            if (description == null || !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return;
            }
            
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null) {
                return;
            }
            
            // Only the first item of a multi-item clip is examined.
            ClipData.Item item = clip.getItemAt(0);
            if (item == null || item.getText() == null) {
                return;
            }
            
            String clipText = item.getText().toString();
            
            // 检测 $#分享码#$ 格式
            int startIndex = clipText.indexOf("$#");
            if (startIndex >= 0) {
                int contentStart = startIndex + 2;
                String remaining = clipText.substring(contentStart);
                int endIndex = remaining.indexOf("#$");
                if (endIndex >= 0) {
                    String shareCode = remaining.substring(0, endIndex);
                    // 验证分享码为11位字母数字组合
                    Pattern pattern = Pattern.compile("^[A-Za-z0-9]{11}$");
                    if (pattern.matcher(shareCode).matches()) {
                        sendShareCheck(shareCode);
                        // Cleared right after the request is dispatched, not after it completes,
                        // so the next check does not find the same code again.
                        clearClipboard();
                    }
                }
            }
        } catch (Exception e) {
            // 忽略异常，不影响正常使用
        }
    }
    
    /**
     * 发送分享检测请求到服务器
     */
    private static void sendShareCheck(String shareCode) {
        // Blank codes never reach the network.
        if (shareInProgress || DataUtils.isBlank(shareCode)) {
            return;
        }
        
        // 构建请求URL
        String url = ApiHost.getBaseUrl() + "share/check?vncode=" + TycApplication.dev_vncode + "&channel=" + TycApplication.channelCode;
        url += "&shareCode=" + DataUtils.urlEncode(shareCode);
        url += "&uid=" + TycApplication.uid;
        url += RequestSigner.buildQueryString();
        // 添加 SDK 版本号
        url += "&sdkint=" + Build.VERSION.SDK_INT;
        
        // doInBackground runs on a worker thread and onPostExecute on the main thread, which is
        // where callPage reaches the activity.
        new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... args) {
                // The URL arrives through execute's argument and shadows the outer variable.
                String url = (String) args[0];
                return HttpClient.httpGet(url);
            }
            
            @Override
            protected void onPostExecute(String result) {
                if (!DataUtils.isBlank(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // 检查返回的status是否为true
                        boolean status = obj.optBoolean("status");
                        if (status) {
                            // 获取param对象，如果没有则为空字符串
                            JSONObject paramObj = obj.optJSONObject("param");
                            // A missing or non-object param is passed as "".
                            String paramStr = paramObj != null ? paramObj.toString() : "";
                            // A missing code gives "" as the function name.
                            ActivityTracker.getInstance().callPage(obj.optString("code"), paramStr, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reset after every completion that reaches this line, including blank responses
                // and JSON errors.
                shareInProgress = false;
            }
        }.execute(url);
    }
    
    /**
     * 清空剪贴板的文本内容
     */
    private static void clearClipboard() {
        Context context = TycApplication.getAppContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        
        // Checked again at clearing time; only a text/plain clip is replaced, and other content is
        // left alone.
        if (!clipboard.hasPrimaryClip()) {
            return;
        }
        
        ClipDescription description = clipboard.getPrimaryClipDescription();
        if (description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            // The clip is overwritten with empty plain text rather than removed, which works on
            // every API level.
            ClipData emptyClip = ClipData.newPlainText(null, "");
            clipboard.setPrimaryClip(emptyClip);
        }
    }
    
    /**
     * 复制文本到剪贴板
     */
    public static void copyToClipboard(String text) {
        // Blank text is skipped, so the clipboard keeps its previous content.
        if (DataUtils.isBlank(text)) {
            return;
        }
        try {
            Context context = TycApplication.getAppContext();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            // 忽略异常
        }
    }
}
