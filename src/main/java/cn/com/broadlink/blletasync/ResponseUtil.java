/*
 * Builds the JSON response strings used across the package, and turns cookie text into encrypted,
 * text-encoded form and back.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.base.CommonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseUtil {
    public static String buildResponse(int status) {
        return buildResponse(status, null);
    }

    /**
     * Puts status first, then each params entry at the top level, e.g. status 0 with {"list":arr}
     * gives {"status":0,"list":[...]}. An entry named status would replace the code.
     */
    public static String buildResponse(int status, Map<String, Object> params) {
        JSONObject response = new JSONObject();

        try {
            response.put("status", status);

            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    response.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response.toString();
    }


    // 占位值，需替换为实际的密钥和向量
    static final byte[] key = new byte[16];
    static final byte[] iv = new byte[16];

    public static String encrypt(String str) {
        byte[] encoded = CommonUtil.encrypt(key, iv, str);

        return CommonUtil.encodeBytes(encoded);
    }

    /**
     * Reverses encrypt: text-decode, decrypt with the same key and iv, then build a String using
     * the platform default charset.
     */
    public static String decrypt(String str) {
        byte[] decoded = CommonUtil.decodeBytes(str);

        byte[] decrypted = CommonUtil.decrypt(key, iv, decoded);

        return new String(decrypted);
    }
}
