/*
 * Thin wrapper that hands emptiness checks to the platform TextUtils.
 */
package nat.util;

import android.text.TextUtils;

public class TextUtil {

    /**
     * null 或长度为 0
     */
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }
}
