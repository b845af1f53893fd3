// Stand-in for the native cipher library of the soft-AP setup protocol (not served): AES-128 in
// ECB mode with PKCS#5 padding over the frame body. The library's built-in key is not known here,
// so it is a setting: with an empty key and useDefaultKey, the key is the system property
// "ap.config.key" (16 characters); without it encrypt and decrypt throw IllegalStateException.
package syledex.orvibo.com.securitylibrary;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security {
    static final String KEY_PROPERTY = "ap.config.key";

    public static byte[] encrypt(byte[] data, String key, boolean useDefaultKey) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key, useDefaultKey);
    }

    public static byte[] decrypt(byte[] data, String key, boolean useDefaultKey) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key, useDefaultKey);
    }

    private static byte[] run(int mode, byte[] data, String key, boolean useDefaultKey) throws Exception {
        String keyText = key;
        if ((keyText == null || keyText.isEmpty()) && useDefaultKey) {
            keyText = System.getProperty(KEY_PROPERTY);
        }
        if (keyText == null || keyText.length() != 16) {
            throw new IllegalStateException("no 16-character key (set " + KEY_PROPERTY + ")");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyText.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }
}
