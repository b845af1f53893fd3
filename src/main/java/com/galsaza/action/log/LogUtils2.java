/*
 * Helpers for the feedback logs: fixed paths under external storage for the log folders and zip,
 * the "json=" body that carries a report to the support mailbox, the flat master/slave device list
 * that LogUploader walks, and a zip writer. The paths are computed once, when the class loads.
 * buildEmailBody reads LogInfoItem, AppConfig.useStatisticsUpload, the build and the selected
 * device, while collectDeviceList reads DeviceRegistry and DeviceGroupManager. I/O and JSON errors
 * are printed and swallowed, so callers never get an exception.
 */
package com.galsaza.action.log;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LOG utils tool.
 *
 */
public class LogUtils2 {

    /**
     * Looked up at class load, and every path below builds on it. Example: a title Foo gives
     * <external>/FooLog, logs under <external>/FooLog/Logs/ with App, Crash and Firmware
     * subfolders, and the zip at <external>/FooLog/log.zip, which lies outside the Logs folder.
     */
    public static final String APP_TITLE = SkinHelper.lookupString("app_title");
    // log sdcard directory
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + APP_TITLE + "Log";
    // logs directory
    public static final String LOGS_DIR = LOG_DIR + File.separator + "Logs" + File.separator;
    // app log directory
    public static final String APP_LOG_DIR = LOGS_DIR + "App";
    // crash log directory
    public static final String CRASH_LOG_DIR = LOGS_DIR + "Crash";
    // firmware log directory
    public static final String FIRMWARE_LOG_DIR = LOGS_DIR + "Firmware";
    // zip path
    public static final String LOG_ZIP_PATH = LOG_DIR + File.separator + "log.zip";

    // support email address
    public static String getSupportEmail() {
        // Used as the recipients value in buildEmailBody.
        return "logs@vendor.example";
    }

    /**
     * build email body
     *
     * @param logInfo
     *            log information
     */
    public static String buildEmailBody(LogInfoItem logInfo) {
        // The result looks like json={"parameter":[recipients, subject, content]}, each element a
        // name/value pair. A JSONException before the last put leaves just json={}.
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String time = formatter.format(curDate);
            // The subject reads "Debug log - <appName> Android <yyyy.MM.dd HH:mm> <sdkVersion>",
            // using the current local time.
            String subject = "Debug log - " + logInfo.appName + " Android " + time + " " + StatisticConfigure.sdkVersion;

            StringBuffer stringBuilder = new StringBuffer();
            // The ConfirmationID, Artifactory and DownloadUri lines appear only when the
            // statistics upload is off.
            if (!AppConfig.useStatisticsUpload) {
                stringBuilder.append("ConfirmationID: ");
                stringBuilder.append(logInfo.confirmID);
                stringBuilder.append("\n");
            }
            stringBuilder.append("DeviceName: ");
            stringBuilder.append(android.os.Build.BRAND + " " + android.os.Build.MODEL);
            stringBuilder.append("\n");
            stringBuilder.append("Type: ");
            stringBuilder.append(logInfo.feedback_type);
            stringBuilder.append("\n");
            // The Subject, Email and Comment lines are written together when at least one of the
            // three is non-empty; a null field among them is appended as the text "null".
            if (!(TextUtils.isEmpty(logInfo.subject) && TextUtils.isEmpty(logInfo.email)
                    && TextUtils.isEmpty(logInfo.desc))) {
                stringBuilder.append("Subject: ");
                stringBuilder.append(logInfo.subject);
                stringBuilder.append("\n");

                stringBuilder.append("Email: ");
                stringBuilder.append(logInfo.email);
                stringBuilder.append("\n");

                stringBuilder.append("Comment: ");
                stringBuilder.append(logInfo.desc);
                stringBuilder.append("\n");
            }

            stringBuilder.append("OSVersion: ");
            stringBuilder.append(Build.VERSION.RELEASE);
            stringBuilder.append("\n");

            stringBuilder.append("AppVersion: ");
            stringBuilder.append(WAApplication.instance.getVersionName());
            stringBuilder.append("\n");
            if (!AppConfig.useStatisticsUpload) {
                stringBuilder.append("Artifactory: ");
                stringBuilder.append(
                        "https://log.vendor.example:8081/artifactory/webapp/#/artifacts/browse/tree/General/Android/logs/");
                stringBuilder.append(logInfo.appName);
                stringBuilder.append("\n");
            }
            if (!AppConfig.useStatisticsUpload) {
                stringBuilder.append("DownloadUri: ");

                String urlPrefix = null;
                // Only the prefix is URL-encoded, and zipFileName is appended as is. If encoding
                // failed, urlPrefix stays null and "null" is appended.
                try {
                    urlPrefix = URLEncoder
                            .encode("https://developer.vendor.example:8183/apiv1/log?type=Android&path=", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                stringBuilder.append(urlPrefix);
                stringBuilder.append(logInfo.zipFileName);
                stringBuilder.append("\n");
            }
            DeviceItem item = WAApplication.instance.selectedDevice;
            // The last content line, with no trailing newline.
            stringBuilder.append("Current device is: " + (item != null ? item.ssidName : "(null)"));

            JSONObject recipients = new JSONObject();
            recipients.put("name", "recipients");
            recipients.put("value", getSupportEmail());
            array.put(recipients);

            JSONObject items = new JSONObject();
            items.put("name", "subject");
            items.put("value", subject);
            array.put(items);

            JSONObject items1 = new JSONObject();
            items1.put("name", "content");
            items1.put("value", stringBuilder);
            array.put(items1);

            result.put("parameter", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "json=" + result.toString();
    }

    /**
     * collect device list
     *
     * @return List<DeviceInfoParam>
     */
    public static List<DeviceInfoParam> collectDeviceList() {
        // Builds a flat list where each master is followed directly by its slaves, so masters A
        // (slaves A1, A2) and B give [A, A1, A2, B]. Null masters and null slaves are skipped.
        List<DeviceInfoParam> list = new ArrayList<DeviceInfoParam>();
        List<DeviceItem> masterList = DeviceRegistry.getInstance().getMasterDevices();
        if (masterList != null) {
            int len = masterList.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    DeviceItem masterDev = masterList.get(i);

                    if (masterDev != null) {
                        DeviceInfoParam info1 = new DeviceInfoParam();

                        // Master entries carry a uuid but no router, and LogUploader.findSlaves
                        // matches slaves against this uuid.
                        info1.setbMasterDev(true);
                        info1.setMasterName(masterDev.ssidName);
                        info1.setSecurity(masterDev.devStatus.security);
                        info1.setMasterDevIP(masterDev.IP);
                        info1.setUuid(masterDev.uuid);
                        list.add(info1);

                        List<DeviceItem> slaves = DeviceGroupManager.getInstance()
                                .getDevicesByRouter(masterDev.uuid);
                        if (slaves != null) {
                            if (slaves.size() != 0) {
                                int slevenLen = slaves.size();
                                for (int j = 0; j < slevenLen; j++) {
                                    DeviceItem slaveDevice = slaves.get(j);

                                    if (slaveDevice != null) {
                                        DeviceInfoParam info2 = new DeviceInfoParam();

                                        info2.setbMasterDev(false);
                                        // Slave entries copy the master's name, security and IP
                                        // next to their own IP and name. The router set to the
                                        // master's uuid is the link findSlaves uses.
                                        info2.setMasterName(masterDev.ssidName);
                                        info2.setSecurity(masterDev.devStatus.security);
                                        info2.setMasterDevIP(masterDev.IP);
                                        info2.setSlaveDevIP(slaveDevice.IP);
                                        info2.setSlaveName(slaveDevice.ssidName);
                                        info2.setRouter(masterDev.uuid);

                                        list.add(info2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * zip folder
     *
     * @param inputFileName
     *            input file path
     * @param zipFileName
     *            zip file path
     */
    public static void zipDirectory(String inputFileName, String zipFileName) {
        // A plain file becomes one root entry. For a directory, each child is added with an empty
        // path, so the directory itself is not a folder in the archive: zipping LOGS_DIR that
        // holds App/a.log yields the entry App/a.log.
        ZipOutputStream zip = null;
        try {
            File zipFile = new File(zipFileName);
            File fileIn = new File(inputFileName);
            zip = new ZipOutputStream(new FileOutputStream(zipFile));
            if (fileIn.isFile()) {
                addToZip(zip, fileIn, "");
            } else {
                File[] files = fileIn.listFiles();
                // listFiles is null for a missing or unreadable directory, and the zip is then
                // written with no entries.
                int len = (files == null ? 0 : files.length);
                for (int i = 0; i < len; i++) {
                    addToZip(zip, files[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is finished and closed in finally even after an error, so a partial
            // archive may be left at zipFileName.
            if (zip != null) {
                try {
                    zip.flush();
                    zip.finish();
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Recurses into directories, adding the directory name plus "/" to the entry path; empty
     * directories produce no entry.
     */
    private static void addToZip(ZipOutputStream zip, File file, String path) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        addToZip(zip, files[i], path + file.getName() + "/");
                    }
                }
            } else {
                // Copies the file in 4096-byte reads into one entry named by path plus file name.
                byte[] buffer = new byte[1024 * 4];
                FileInputStream fileInput = null;
                try {
                    fileInput = new FileInputStream(file);
                    zip.putNextEntry(new ZipEntry(path + file.getName()));
                    int len = -1;
                    while ((len = fileInput.read(buffer)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                    zip.closeEntry();
                } catch (IOException e) {
                    // A file that cannot be opened is skipped after its error is printed, and the
                    // walk goes on.
                    e.printStackTrace();
                } finally {
                    if (fileInput != null) {
                        // A close failure falls through to the outer catch and is printed as well.
                        fileInput.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
