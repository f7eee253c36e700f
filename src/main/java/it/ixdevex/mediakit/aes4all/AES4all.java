/*
 * Encrypts bytes with AES in CBC mode through the JCA Cipher. The key length selects AES-128, 192
 * or 256, and the IV must be 16 bytes or init throws.
 */
package it.ixdevex.mediakit.aes4all;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES4all {

    /**
     * AES in CBC mode with the padding named, e.g. "PKCS5Padding".
     */
    public static byte[] demo1encrypt(byte[] key, byte[] iv, String paddingMode, byte[] data) throws Exception {
	Cipher cipher = Cipher.getInstance("AES/CBC/" + paddingMode.trim());
	cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
	return cipher.doFinal(data);
    }
}
