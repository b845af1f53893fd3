/*
 * Encrypts a string with AES in CBC mode under the caller's key. The input is zero-padded here
 * because the cipher is set to NoPadding. The ciphertext then passes through ByteUtils.reverse and
 * is returned as Base64 text. getInstance creates the single instance on its first call.
 */
package com.zentalia.util;

import android.util.Base64;

import com.zentalia.uart.util.ByteUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static String defaultKey = "AES_KEY_16_BYTES";

    private static String cachedValue = "";

    private static AesCipher instance = null;

    private AesCipher() {
    }

    public static AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    // CIPHER: AES/CBC/NoPadding
    // IV: sixteen zero bytes; the charset and iv arguments are not used.
    // The input is zero-padded, always adding at least one byte, up to a multiple of 16.
    public String encrypt(String value, String charset, String key, String iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes uses the platform default charset.
        byte[] cleartextBytes = value.getBytes();
        int len = cleartextBytes.length;
        // For example, 5 bytes give 16 - 5 + 5 = 16, and 16 bytes give 16 - 0 + 16 = 32.
        byte[] pcleartextBytes = new byte[16 - len % 16 + len];
        System.arraycopy(cleartextBytes, 0, pcleartextBytes, 0, len);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The key's bytes must total 16, 24 or 32, or init throws InvalidKeyException.
        byte[] raw = key.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(
                new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        byte[] encrypted = cipher.doFinal(pcleartextBytes);
        ByteUtils.reverse(encrypted);
        // Base64.DEFAULT inserts line breaks, which callers such as BleUtils.buildWifiPayload
        // strip.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

}
