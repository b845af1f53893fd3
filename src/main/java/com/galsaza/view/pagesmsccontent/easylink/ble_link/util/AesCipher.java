/*
 * Encrypts and decrypts strings with AES in CBC mode, without padding and with an all-zero IV, and
 * exchanges the ciphertext as Base64 text. encrypt is reached through a lazily created instance,
 * while decrypt is static. Both build the key from the platform-default bytes of a key string,
 * which must be 16, 24 or 32 bytes long for AES.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.util;

import android.util.Base64;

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

    private static String secretKey = "YOUR_16_BYTE_KEY";
    private static String buffer = "";

    private static AesCipher instance = null;

    private AesCipher() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    public String encrypt(String input, String encScheme,
                          String enckey, String iv) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] src = input.getBytes();

        int len = src.length;
        // Zero-fills up to the next multiple of 16, because NoPadding accepts only whole blocks: a
        // 10-byte input becomes 16 bytes, and a 16-byte input gains a full zero block and becomes
        // 32.
        byte[] encrpyt = new byte[len + 16 - len % 16];
        System.arraycopy(src, 0, encrpyt, 0, len);

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] raw = enckey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        byte[] aIv = new byte[16];
        for (int i = 0; i < 16; i++)
            aIv[i] = (byte) 0x00;

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(aIv));

        byte[] encrypted = cipher.doFinal(encrpyt);

        HexUtil.printHex(encrypted);
        // Base64.DEFAULT wraps lines and ends with a newline, which callers may need to strip.
        String s = Base64.encodeToString(encrypted, Base64.DEFAULT);
        return s;

    }

    /**
     * Returns null when decoding, key setup or decryption throws. The zero fill added before
     * encryption is not removed, so it stays at the end of the text.
     */
    public static String decrypt(final String encryptedText, String secretKey) {
        String msg = null;
        try {
            byte[] input = Base64.decode(encryptedText.getBytes(),
                    Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(),
                    "AES");
            byte[] aIv = new byte[cipher.getBlockSize()];
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(aIv));

            byte[] decryptedData = cipher.doFinal(input);
            msg = new String(decryptedData, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
}
