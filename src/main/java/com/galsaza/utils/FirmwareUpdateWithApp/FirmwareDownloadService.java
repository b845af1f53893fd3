/*
 * Background service whose worker thread loops over the subdirectories of FirmwarePaths.rootDir,
 * treating each name as a device. For each device it reads downloadrecord.txt as JSON and passes
 * every key to a FirmwareDownloader. When a download completes, markDownloaded checks the file's
 * MD5 against md5.txt, removes the key from the record and, if no entry still maps to that device,
 * writes finish YES into productinfo.txt. FileIo.fileLock is held around reads and rewrites of the
 * record, and onDestroy ends the loop by clearing running.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galsaza.action.log.AppLog;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.download.DownloadListener;
import com.galsaza.utils.FirmwareUpdateWithApp.download.FirmwareDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadService extends Service
{
    private Context context;
    /**
     * Fixed at 1 and passed to every FirmwareDownloader this service creates.
     */
    private final int downloadLimit = 1;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Handles one device per call, blocking through the downloads and sleeps, so one poll pass
     * takes at least 2 s for each device with a non-blank record.
     */
    private void downloadFromRecord(String deviceName)
    {
        String key = "";
        Iterator<String> it = null;
        String recordPath = FirmwarePaths.rootDir + File.separator + deviceName + File.separator + "downloadrecord.txt";
        File file = new File(recordPath);
        try
        {
            if (!file.exists())
            {
                // A missing record waits 20 s and a blank one waits 2 s, so the poll loop does not
                // spin on idle devices.
                Thread.sleep(20000);
                return;
            }
            byte[] contentByte = {};
            // Takes the same lock as markDownloaded, which rewrites this file.
            synchronized (FileIo.fileLock)
            {
                contentByte = FileIo.readFileBytes(recordPath);
            }
            String content = new String(contentByte, "UTF-8");
            if (StringUtils.isBlank(content))
            {
                Thread.sleep(2000);
                return;
            }
            JSONObject jsonObject = new JSONObject(content);
            // Keys are the items to download; markDownloaded later compares their values with the
            // device name.
            it = jsonObject.keys();
            while (it.hasNext())
            {
                key = it.next();
                String destFolderAbsPath = FirmwarePaths.rootDir + File.separator + deviceName;
                FirmwareDownloader downloader = new FirmwareDownloader(this.context, key, new File(destFolderAbsPath), this.downloadLimit);
                AppLog.AppLogger.log("FIRMWARE-UPDATE", "开始下载: " + key + "  file size=" + downloader.getFileSize());
                downloader.download(key, deviceName, new DownloadListener()
                {
                    @Override
                    public void onProgress(int progress)
                    {
                        AppLog.AppLogger.log("FIRMWARE-UPDATE", "下载进度KB: size =" + progress);
                    }
                    @Override
                    public void onComplete(String url, String name)
                    {
                        AppLog.AppLogger.log("FIRMWARE-UPDATE", "下载完成");
                        // The name reported by the downloader is passed to markDownloaded as the
                        // device name.
                        markDownloaded(url, name);
                    }
                });
            }
            Thread.sleep(2000);
        } catch (InterruptedException e)
        {
            AppLog.AppLogger.log("FIRMWARE-UPDATE", "下载 InterruptedException:" + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            AppLog.AppLogger.log("FIRMWARE-UPDATE", "下载 UnsupportedEncodingException：" + e.getMessage());
            e.printStackTrace();
        } catch (JSONException e)
        {
            AppLog.AppLogger.log("FIRMWARE-UPDATE", "下载解析JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e)
        {
            AppLog.AppLogger.log("FIRMWARE-UPDATE", "下载Exception" + e.getMessage());
            e.printStackTrace();
            // key holds the last key read, or an empty string if the failure happened before the
            // loop. For a key containing "jffs2", markDownloaded still runs, and it removes the
            // key only if MD5 verification passes.
            if (key.contains("jffs2"))
            {
                markDownloaded(key, deviceName);
            }
        }
    }

    Thread workerThread = null;

    /**
     * Checked once per pass, so after onDestroy the pass in progress still finishes.
     */
    boolean running = true;

    Runnable pollTask = new Runnable()
    {

        @Override
        public void run()
        {
            while (running)
            {
                File rootDir = new File(FirmwarePaths.rootDir);
                if (!rootDir.exists())
                {
                    rootDir.mkdirs();
                }
                // listFiles returns null if the path is not a directory or cannot be read; in that
                // case the loop waits 15 s and tries again.
                File[] files = rootDir.listFiles();
                if (files == null)
                {
                    try
                    {
                        Thread.sleep(15000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    continue;
                }
                for (File file : files)
                {
                    if (file.isDirectory())
                    {
                        String deviceName = file.getName();
                        downloadFromRecord(deviceName);
                    }
                }
                try
                {
                    Thread.sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before the worker thread starts, because downloadFromRecord passes context
        // to each downloader.
        context = this;
        if (workerThread == null)
        {
            workerThread = new Thread(pollTask);
            workerThread.start();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Takes the text after the last separator as the file name, finds that file in the device
     * folder and compares its MD5 with the lines of md5.txt. Returns false for any missing or
     * blank input.
     */
    public static boolean verifyFirmware(String filePathString, String deviceName)
    {
        if (StringUtils.isBlank(filePathString))
        {
            return false;
        }
        // Example: ".../fw/abc.bin" gives the file name "abc.bin".
        int index = filePathString.lastIndexOf(File.separator);
        if (index < 0)
        {
            return false;
        }
        String fileName = filePathString.substring(index + 1);
        if (StringUtils.isBlank(fileName))
        {
            return false;
        }
        AppLog.AppLogger.log("FIRMWARE-UPDATE", "校验固件：" + fileName);
        String md5FilePath = FirmwarePaths.rootDir + File.separator + deviceName + File.separator + "md5.txt";
        File md5File = new File(md5FilePath);
        if (!md5File.exists())
        {
            return false;
        }
        byte[] md5FileBytes = FileIo.readFileBytes(md5FilePath);
        String md5Content = null;
        try
        {
            md5Content = new String(md5FileBytes, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return false;
        }
        if (StringUtils.isBlank(md5Content))
        {
            return false;
        }
        String firmwareFilePath = FirmwarePaths.rootDir + File.separator + deviceName + File.separator + fileName;
        File firmwareFile = new File(firmwareFilePath);
        if (!firmwareFile.exists())
        {
            return false;
        }
        String md5Str = Md5Hasher.md5OfFile(firmwareFile);
        if (StringUtils.isBlank(md5Str))
        {
            return false;
        }
        String[] md5Lines = md5Content.split("\n");
        if (md5Lines == null || md5Lines.length <= 0)
        {
            return false;
        }
        boolean shouldDeleteFile = false;
        for (String md5Line : md5Lines)
        {
            // Expects md5sum-style lines, "hash  name", split on two spaces; lines with fewer than
            // two parts are skipped.
            String[] md5LineArray = md5Line.split("  ");
            if (md5LineArray.length < 2)
            {
                continue;
            }
            String fileMd5 = md5LineArray[0];
            String name = md5LineArray[1];
            // A hash on any line that matches returns true, whatever the name. A line that names
            // this file with a different hash, seen before any match, stops the scan and deletes
            // the file.
            if (md5Str.equals(fileMd5))
            {
                return true;
            }
            if (fileName.equals(name))
            {
                shouldDeleteFile = true;
                break;
            }
        }
        if (shouldDeleteFile)
        {
            FileIo.deleteFirmwareFile(firmwareFile);
            return false;
        }
        return false;
    }

    /**
     * Runs only after verifyFirmware succeeds, holding fileLock for the whole read-modify-write of
     * both JSON files. JSON or encoding errors are only printed, leaving the files as they were
     * last written.
     */
    private void markDownloaded(String url, String deviceName)
    {
        try
        {
            synchronized (FileIo.fileLock)
            {
                AppLog.AppLogger.log("FIRMWARE-UPDATE", "开始校验文件");
                if (verifyFirmware(url, deviceName))
                {
                    AppLog.AppLogger.log("FIRMWARE-UPDATE", "文件校验正确");
                } else
                {
                    return;
                }
                String recordPath = FirmwarePaths.rootDir + File.separator + deviceName + File.separator + "downloadrecord.txt";
                byte[] contentByte = {};
                contentByte = FileIo.readFileBytes(recordPath);
                String content = new String(contentByte, "UTF-8");
                if (StringUtils.isBlank(content))
                {
                    return;
                }
                JSONObject jsonObject = new JSONObject(content);
                // Removes the finished key, then checks whether any remaining value still equals
                // this device name.
                jsonObject.remove(url);
                boolean finish = false;
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext())
                {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    if (value.equals(deviceName))
                    {
                        finish = true;
                        break;
                    }
                }
                // The record is rewritten whether or not other entries remain, so the removal is
                // always saved.
                FileIo.writeStringToFile(jsonObject.toString(), recordPath);
                if (finish)
                {
                    return;
                }
                String productInfoPath = FirmwarePaths.rootDir + File.separator + deviceName + File.separator + "productinfo.txt";
                if (StringUtils.isBlank(productInfoPath))
                {
                    return;
                }
                byte[] productInfoByte = {};
                productInfoByte = FileIo.readFileBytes(productInfoPath);
                String productInfo = new String(productInfoByte, "UTF-8");
                if (StringUtils.isBlank(productInfo))
                {
                    return;
                }
                JSONObject productJSON = new JSONObject(productInfo);
                // Adds or replaces only the finish field; other product info fields are kept.
                productJSON.put("finish", "YES");
                FileIo.writeStringToFile(productJSON.toString(), productInfoPath);
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
