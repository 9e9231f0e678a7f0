package app.bridge;

import android.graphics.Color;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 字符串、数字、json 的常用处理
 */
public class DataUtils {

    /**
     * null、空串或只有空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static int parseIntOrZero(String str) {
        return toIntOrDefault(str, 0);
    }

    public static int toIntOrDefault(String str, int def) {
        try {
            // Trimmed first, so " 42 " gives 42. null, "", "4.5" and values beyond the int range
            // give def.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 页面给的颜色（#RRGGBB、#AARRGGBB 或颜色名），解析不了时返回 def
     */
    public static int toColorOrDefault(String str, int def) {
        try {
            // null and unknown names throw, which falls through to def.
            return Color.parseColor(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 空串或不是 json 对象时返回 null
     */
    public static JSONObject parseJson(String str) {
        if (isBlank(str)) {
            return null;
        }
        try {
            // Text holding a JSON array also gives null.
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * UTF-8 编码，null 视为空串
     */
    public static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Spaces become "+", and Chinese characters become %XX per UTF-8 byte.
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 两个毫秒时间之间相隔的整天数
     */
    public static long daysBetween(long now, long last) {
        // Whole days, truncated toward zero. For example, 47 hours gives 1. The result is negative
        // when last is after now.
        return (now - last) / (24L * 3600L * 1000L);
    }
}
