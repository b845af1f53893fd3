package com.galsaza.action.ximalaya;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The open-API session of the catalogue: the access token, the device id sent with each request,
 * and the request signature.
 */
public class XimalayaSession {

    private static XimalayaSession instance = null;

    public String accessToken = "";
    /**
     * A new random id for each process, since only one session is ever created.
     */
    public String deviceId = UUID.randomUUID().toString();

    /**
     * Synchronized, so concurrent first calls share a single session.
     */
    public static synchronized XimalayaSession getInstance() {
        if (instance == null) {
            instance = new XimalayaSession();
        }
        return instance;
    }

    /**
     * The "sig" of a request: the common parameters and params (may be null), sorted by name and
     * joined as "name=value&...", Base64-encoded, HMAC-SHA1-signed with the app secret, then
     * MD5-hashed as hex.
     */
    public String sign(Map<String, String> params) {
        // The TreeMap gives the name order the signature needs. The common parameters are put
        // after params, so they replace any caller value with the same name.
        Map<String, String> all = new TreeMap<>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("app_key", "YOUR_APP_KEY");
        all.put("client_os_type", "2");
        all.put("device_id", deviceId);
        all.put("pack_id", "com.galsaza");
        // access_token is always signed, as "" until a token is set.
        all.put("access_token", accessToken);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are joined as they are, without URL encoding.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] encoded = Base64.encode(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("YOUR_APP_SECRET".getBytes("UTF-8"), "HmacSHA1"));
            byte[] digest = MessageDigest.getInstance("MD5").digest(mac.doFinal(encoded));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two lowercase hex digits, so 0x0a becomes "0a". MD5's 16 bytes
                // give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure yields an empty signature instead of an exception.
            return "";
        }
    }
}
