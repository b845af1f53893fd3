/*
 * Computes the MD5 of a file's bytes in 1 KB chunks and returns it as a lowercase hex string. Any
 * error while opening or reading the file returns null; the stream is closed in the finally block.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Hasher
{
    public static String md5OfFile(File file)
    {
        return md5OfPath(file.getAbsolutePath());
    }

    public static String md5OfPath(String filePath)
    {
        String ret = null;
        InputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The final read returns −1, which the > 0 check skips before the loop ends.
            while (numRead != -1)
            {
                numRead = fis.read(buffer);
                if (numRead > 0)
                {
                    digest.update(buffer, 0, numRead);
                }
            }
            byte[] digestBytes = digest.digest();
            ret = toHex(digestBytes);
        } catch (Exception e)
        {
        } finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (Exception e)
                {
                }
            }
        }
        return ret;
    }

    private static String toHex(byte[] bytes)
    {
        String ret = "";
        for (int i = 0; i < bytes.length; i++)
        {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
            // two-digit value padded with zeros: byte 0x0a becomes 266, then "10a", then "0a".
            ret += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return ret.toLowerCase();
    }
}
