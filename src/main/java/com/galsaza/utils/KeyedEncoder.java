/*
 * Scrambles a string with a running 16-bit key and spells each resulting char as two letters in
 * base 26.
 */
package com.galsaza.utils;

public class KeyedEncoder {
    public static String encodeString(String plaintext, char k) {
        String ret = "";
        if ((plaintext != null) && (plaintext.length() > 0)) {
            char[] enc = plaintext.toCharArray();
            final char c1 = 52845;
            final char c2 = 22719;
            for (int i = 0; i < plaintext.length(); i++) {
                // XORs each char with the key's high byte, then advances the key from the output
                // char; the char cast wraps the key to 16 bits. Null or empty input returns "".
                enc[i] = (char) (plaintext.charAt(i) ^ (k >> 8));
                k = (char) ((enc[i] + k) * c1 + c2);
            }
            StringBuffer hex = new StringBuffer();
            hex.reverse();
            char[] buffer = new char[2];
            char[] twoCharArray = new char[3];
            int num;
            for (int i = 0; i < enc.length; i++) {
                num = enc[i];
                // With key 0x0100 and input "A" (65), 65 XOR 1 is 64, written as 'C' (64/26 = 2)
                // and 'M' (64%26 = 12), giving "CM".
                buffer[0] = (char) ((num / 26) + 'A');
                buffer[1] = (char) ((num % 26) + 'A');
                twoCharArray[0] = buffer[0];
                twoCharArray[1] = buffer[1];
                twoCharArray[2] = '\0';
                hex.append(twoCharArray, 0, 2);
            }
            ret = hex.toString();
        }
        return ret;
    }
}
