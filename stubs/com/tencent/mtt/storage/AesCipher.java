// Stand-in for the Tencent QQ-browser GUID SDK (not served): AES decryption (javax.crypto, ECB) of the
// stored GUID files. The SDK's key is not part of this build: defaultKey is all zero bytes, as
// GuidManager's cipherKey is, so files written by the browser do not verify.
package com.tencent.mtt.storage;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher {
    static final byte[] defaultKey = new byte[16];

    private AesCipher() {
    }

    /** The data decrypted with PKCS#5 padding removed, or null if it does not decrypt. */
    static byte[] decrypt(byte[] key, byte[] data, int offset) {
        return run("AES/ECB/PKCS5Padding", key, data, offset);
    }

    /** The validation bytes decrypted without padding, or null if they do not decrypt. */
    static byte[] decryptValidation(byte[] key, byte[] data, int offset) {
        return run("AES/ECB/NoPadding", key, data, offset);
    }

    private static byte[] run(String transformation, byte[] key, byte[] data, int offset) {
        if (key == null || data == null || offset < 0 || offset >= data.length) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (Exception e) {
            return null;
        }
    }
}
