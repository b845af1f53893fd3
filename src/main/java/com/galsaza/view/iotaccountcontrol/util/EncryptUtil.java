package com.galsaza.view.iotaccountcontrol.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts a password for the IoT account server with the server's RSA public key (Base64 X.509)
 * and gives the result in Base64.
 */
public class EncryptUtil {

    /**
     * publicKey must be Base64 X.509 key text. Malformed input throws from decode or
     * generatePublic.
     */
    public static String encrypt(String publicKey, String text) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(publicKey);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // PKCS#1 v1.5 limits the plaintext to the key size minus 11 bytes, for example 245 bytes
        // for a 2048-bit key. Its random padding makes each result differ for the same text.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
