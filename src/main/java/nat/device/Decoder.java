package nat.device;

import nat.util.StringCodec;

/**
 * 解码器类
 * 提供字符串的解码功能
 *
 */
public class Decoder {

    /**
     * 解码字符串
     *
     * @param input 待解码的输入字符串
     * @return 解码后的字符串
     */
    public String decode(String input) {
        // Same as Codec.decode; both delegate to StringCodec.
        return StringCodec.decode(input);
    }
}
