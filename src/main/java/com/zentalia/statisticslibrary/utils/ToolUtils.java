/*
 * Static helpers for the statistics library. They store string settings in the private
 * SharedPreferences file statistics_config, save and check reporting credentials kept there as
 * Gson JSON, and make random hex strings and timestamps. They also copy and zip folders
 * recursively with 8 KB buffers. copy and makeZIP catch IOException, print it and return false,
 * while their private helpers throw it upward.
 */
package com.zentalia.statisticslibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ToolUtils {

    /**
     * Name of the one preferences file that every read and write here uses.
     */
    private static final String PREFERENCES = "statistics_config";
    /** Preference key of the reporting credentials saved from the last registration. */
    static final String AWS_MSG_KEY = "AWS_MSG";

    private static final SecureRandom random = new SecureRandom();

    /** The last part of the package name, e.g. "app" for "com.example.app". */
    public static String getLastPkgName(Application application) {
        // lastIndexOf gives -1 when there is no dot, so +1 yields 0 and the whole name. For
        // "com.example.app" the last dot is at 11, so the result is substring(12), "app".
        String packageName = application.getPackageName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static String ReadConfigStringData(Context context, String key, String defaultValue) {
        // A missing key yields defaultValue; a non-String value stored under the key makes
        // getString throw ClassCastException.
        return preferences(context).getString(key, defaultValue);
    }

    public static void WriteConfigData(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** length random lower-case hexadecimal digits. */
    public static String randomHexString(int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(16) gives 0 to 15, which forDigit maps to '0' to '9' and 'a' to 'f'; for
            // example, 11 becomes 'b'. A length of zero or less returns "".
            hex.append(Character.forDigit(random.nextInt(16), 16));
        }
        return hex.toString();
    }

    /** Saves the reporting credentials of a registration answer. */
    public static void SaveAwsMsg(Context context, DeviceBackData.ApiBean.DataBean data) {
        // Overwrites any earlier credentials with the JSON of every non-transient field of data.
        WriteConfigData(context, AWS_MSG_KEY, new Gson().toJson(data));
    }

    /** True when no credentials are saved or the saved ones have run out. */
    public static boolean isExpire(Context context) {
        DeviceBackData.ApiBean.DataBean data = savedAwsMsg(context);
        // The expiration is compared with currentTimeMillis, so it must be epoch milliseconds; a
        // value equal to now already counts as expired.
        return data == null || data.getExpiration() <= System.currentTimeMillis();
    }

    static DeviceBackData.ApiBean.DataBean savedAwsMsg(Context context) {
        String json = ReadConfigStringData(context, AWS_MSG_KEY, "");
        // The "" default marks that nothing has been saved under the key.
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, DeviceBackData.ApiBean.DataBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getNowTime() {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared. Locale.US keeps the digits ASCII, and the device's time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Copies a file, or the files of a folder with its subfolders, into the folder destDir, which
     * is made if missing. False when the source is missing or a copy fails.
     */
    public static boolean copy(String source, String destDir) {
        File from = new File(source);
        File to = new File(destDir);
        // destDir is made with any missing parents. If it already exists as a plain file, mkdirs
        // fails and copy returns false.
        if (!from.exists() || (!to.isDirectory() && !to.mkdirs())) {
            return false;
        }
        try {
            if (from.isDirectory()) {
                // Copies the folder's contents, not the folder itself: copy("/a/logs", "/b") gives
                // /b/x.txt, not /b/logs/x.txt.
                copyFolder(from, to);
            } else {
                // A single file keeps its name inside destDir: copy("/a/log.txt", "/b") writes
                // /b/log.txt.
                copyFile(from, new File(to, from.getName()));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyFolder(File from, File to) throws IOException {
        File[] files = from.listFiles();
        // An unreadable folder is skipped without error, so copy can still return true.
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                if (!target.isDirectory() && !target.mkdirs()) {
                    throw new IOException("cannot make " + target);
                }
                copyFolder(file, target);
            } else {
                copyFile(file, target);
            }
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        // FileOutputStream truncates, so an existing target file is overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Zips the files under the folder sourceDir into zipPath, with paths relative to that folder.
     * False when the folder is missing or writing fails.
     */
    public static boolean makeZIP(String sourceDir, String zipPath) {
        File source = new File(sourceDir);
        File zip = new File(zipPath);
        // Makes the zip's parent folder when it is missing. A bare file name has no parent and is
        // written relative to the working directory.
        if (!source.isDirectory() || (zip.getParentFile() != null && !zip.getParentFile().isDirectory()
                && !zip.getParentFile().mkdirs())) {
            return false;
        }
        // Any existing zip at zipPath is overwritten. Closing the stream writes the zip's central
        // directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The empty prefix makes entry names relative: sourceDir/a/b.txt becomes "a/b.txt".
            addToZip(out, source, "");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders get no entry of their own, so empty folders do not appear in the zip.
                addToZip(out, file, prefix + file.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            // Each file's entry is closed before the next putNextEntry.
            out.closeEntry();
        }
    }
}
