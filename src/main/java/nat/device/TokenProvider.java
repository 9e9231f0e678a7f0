/*
 * Gives each install one random device token. On first use it is generated, stored in private
 * SharedPreferences and returned; later calls read it back. Every instance shares the same
 * preference file.
 */
package nat.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * 设备令牌：首次使用时随机生成，保存在 SharedPreferences 中，之后一直不变
 *
 */
public class TokenProvider {

    private static final String PREF_NAME = "DeviceToken";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences preferences;

    private TokenProvider(Context context) {
        // The application context is used, so no Activity is held by the preferences.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 令牌保存在 SharedPreferences 中，每次取到的都是同一个，所以不缓存实例
     */
    public static TokenProvider getInstance(Context context) {
        return new TokenProvider(context);
    }

    /**
     * 获取设备令牌（24位十六进制）
     *
     * @return 设备令牌
     */
    public String getToken() {
        String token = preferences.getString(KEY_TOKEN, "");
        // A missing or empty stored value triggers generation.
        if (token.length() == 0) {
            // 12 random bytes give 24 hex characters, two per byte.
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            // commit writes synchronously, so the token is stored before it is returned.
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
