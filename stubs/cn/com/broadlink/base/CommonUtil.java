// Stand-in for the BroadLink device/cloud SDK (not served): CommonUtil, encoding and encryption helpers.
package cn.com.broadlink.base;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

/** Base64 text, AES-CBC (PKCS#5) encryption with a given key and IV, and log lines. */
public final class CommonUtil {

    private CommonUtil() {
    }

    public static String encodeBytes(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBytes(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }

    /** The UTF-8 bytes of text encrypted, or null if it cannot be. */
    public static byte[] encrypt(byte[] key, byte[] iv, String text) {
        return text == null ? null : run(Cipher.ENCRYPT_MODE, key, iv, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The data decrypted, or null if it does not decrypt. */
    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data) {
        if (key == null || iv == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static void logDebug(String msg) {
        Log.d("BLSdk", String.valueOf(msg));
    }

    public static void logException(JSONException e) {
        Log.e("BLSdk", String.valueOf(e), e);
    }
}
