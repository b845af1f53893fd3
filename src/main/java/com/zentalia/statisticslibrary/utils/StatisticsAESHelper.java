/*
 * Encrypts files in place. encrypt walks a folder tree recursively and hands each regular file to
 * encryptFile. encryptFile writes the IV and the cipher text to a sibling ".tmp" file, then
 * deletes the original and renames the temp file into its place. Calling encrypt twice on the same
 * path encrypts the already encrypted bytes again.
 */
package com.zentalia.statisticslibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts log files in place before they are zipped and uploaded.
 */
public class StatisticsAESHelper {

    /**
     * Encrypts every file under the folder (or the one file) at path with AES/CBC/PKCS5Padding and
     * Constants.AES_KEY; each file then holds a random 16-byte IV followed by the cipher text.
     */
    public void encrypt(String path) throws IOException, GeneralSecurityException {
        File file = new File(path);
        // A path that is neither a folder nor a file, such as a missing one, falls through both
        // branches and is skipped silently.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null for a folder that cannot be read, so such a folder is
            // skipped.
            if (files != null) {
                for (File child : files) {
                    encrypt(child.getPath());
                }
            }
        } else if (file.isFile()) {
            encryptFile(file);
        }
    }

    private void encryptFile(File file) throws IOException, GeneralSecurityException {
        // Each file gets a fresh 16-byte IV, the AES block size, so equal contents encrypt
        // differently. The IV is stored in clear so it can be read back for decryption.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 bytes of the key must number 16, 24 or 32, or init throws InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constants.AES_KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv));
        File encrypted = new File(file.getPath() + ".tmp");
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(encrypted)) {
            out.write(iv);
            // Closing cipherOut writes the final padded block. For example, a 10-byte file pads to
            // 16 cipher bytes, giving 32 bytes with the IV; an empty file still yields 16 + 16.
            try (CipherOutputStream cipherOut = new CipherOutputStream(out, cipher)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    cipherOut.write(buffer, 0, read);
                }
            }
        }
        // The original is deleted only after the temp file is fully written. If the rename then
        // fails, the data survives only in the ".tmp" file.
        if (!file.delete() || !encrypted.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }
}
