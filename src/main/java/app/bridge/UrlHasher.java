/*
 * Turns a URL into a 32-character lowercase hex MD5 string, so the same URL always maps to the
 * same cache file name.
 */
package app.bridge;

import java.security.MessageDigest;

/**
 * url 的 MD5（32位小写十六进制），用作缓存文件名
 */
public class UrlHasher {

    public static String hash(String url) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255 so %02x always gives two digits, e.g.
                // byte -1 becomes ff and byte 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 与 UTF-8 总是可用
            throw new RuntimeException(e);
        }
    }
}
