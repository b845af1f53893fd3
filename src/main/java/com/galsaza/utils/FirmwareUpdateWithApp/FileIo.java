/*
 * Static file helpers for the firmware downloader: read a whole file into bytes, overwrite a file
 * with a string, and delete a firmware file, plus a shared lock that callers hold around access to
 * the record file.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.action.log.AppLog;
import com.galsaza.utils.FileUtils2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class FileIo
{
    /**
     * FirmwareDownloadService synchronizes on this object when it reads or rewrites
     * downloadrecord.txt.
     */
    public static Object fileLock = new Object();
    public static byte[] readFileBytes(String path)
    {
        // On a missing or unreadable file the error is only printed and an empty array is
        // returned, which callers then treat as blank content.
        byte[] ret = {};
		try
		{
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1)
			{
				out.write(temp, 0, size);
			}
			in.close();
			byte[] content = out.toByteArray();
			out.close();
			ret = content;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
        return ret;
    }

    public static void writeStringToFile(String content, String filePath)
    {
        try
		{
			// FileWriter without an append flag truncates, so the content replaces the whole file.
			FileWriter fw = new FileWriter(filePath);
		    fw.write(content, 0, content.length());
		    fw.flush();
		    fw.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
    }

    /**
     * 删除固件文件
     */
    public static void deleteFirmwareFile(File md5FileTmp) {
		// A null file is ignored; otherwise deletion goes to FileUtils2.deleteRecursive and a log
		// line is written.
		if (md5FileTmp != null) {
			FileUtils2.deleteRecursive(md5FileTmp);
			AppLog.AppLogger.log("FIRMWARE-UPDATE",
					"md5Verify cause deleteFile run");
		}
	}
}
