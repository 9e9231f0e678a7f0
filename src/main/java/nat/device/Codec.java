package nat.device;

import nat.util.ByteCodec;
import nat.util.StringCodec;

/**
 * 编码器类
 * 提供字符串和字节数组的编码功能
 *
 */
public class Codec {

    /**
     * 编码字符串
     *
     * @param input 待编码的输入字符串
     * @return 编码后的字符串
     */
    public String encode(String input) {
        return StringCodec.encode(input);
    }

    /**
     * 编码字节数组
     *
     * @param input 待编码的输入字节数组
     * @return 编码后的字符串
     */
    public String encodeBytes(byte[] input) {
        // The bytes are passed through ByteCodec with argument 2 before the string encoding;
        // callers must decode both layers in reverse order.
        return StringCodec.encode(ByteCodec.encode(input, 2));
    }

    /**
     * 解码字符串
     *
     * @param input 待解码的输入字符串
     * @return 解码后的字符串
     */
    public String decode(String input) {
        return StringCodec.decode(input);
    }
}
