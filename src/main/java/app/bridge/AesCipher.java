/*
 * Encrypts a string with AES under a key built from a constant 16-character string and returns the
 * ciphertext as uppercase hex; any exception during encryption yields an empty string instead.
 */
package app.bridge;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	/*
	 * AES加密算法
	 */
	public static String encryptToHex(String content) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		    return bytesToHex(cipher.doFinal(content.getBytes()));
		} catch (Exception e) {
		    return "";
		}
	}
	
	private static String bytesToHex(byte[] data) {
		int len = data.length;
		char[] out = new char[len * 2];
		char[] DIGITS_UPPER = new char[] {'0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'A',
            'B',
            'C',
            'D',
            'E',
            'F'};
		int i = 0;

		for (int j = 0; i < len; ++i) {
		    // Masking with 240 before the unsigned shift keeps the high nibble free of sign
		    // extension: byte 0xAB (-85) gives 0xA0, shifted to 10, so 'A'; the next line takes 15
		    // & 0xAB = 11, giving 'B'.
		    out[j++] = DIGITS_UPPER[(240 & data[i]) >>> 4];
		    out[j++] = DIGITS_UPPER[15 & data[i]];
		}
		return new String(out);
	}
}
