/*
 * Round-trips text through Base64 over its UTF-8 bytes; encode emits one unwrapped line, while
 * decode uses DEFAULT, which also accepts wrapped input.
 */
package nat.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 字符串编解码：UTF-8 字节的 Base64
 */
public class StringCodec {

    public static String encode(String input) {
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String input) {
        return new String(Base64.decode(input, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
