package nat.util;

import android.util.Base64;

/**
 * 字节数组编码：android.util.Base64，flags 同 Base64 的标志位（2 = NO_WRAP）
 */
public class ByteCodec {

    public static String encode(byte[] input, int flags) {
        // With flags 0 the text is split into newline-ended lines.
        return Base64.encodeToString(input, flags);
    }
}
