package com.galsaza.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import config.AppConfig;

/**
 * Copies of local files (album art) in the app's folder {@link AppConfig#appCachePath}, named after
 * the original path, so that the app's media server can serve them.
 */
public class LazyFileCache {

    private static LazyFileCache instance;

    private final File dir;

    private LazyFileCache() {
        dir = new File(AppConfig.appCachePath);
    }

    /**
     * context is not used; the folder comes from AppConfig.
     */
    public static synchronized LazyFileCache getInstance(Context context) {
        if (instance == null) {
            instance = new LazyFileCache();
        }
        return instance;
    }

    /**
     * Empties the app's folder; called at start-up.
     */
    public static void clearAppDir() {
        File[] files = new File(AppConfig.appCachePath).listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils2.deleteRecursive(file);
            }
        }
    }

    /**
     * Where the copy of the file at path is kept.
     */
    public String getCachedPath(String path) {
        // The name is the hex String.hashCode of the path plus its extension; two paths with equal
        // hashes share one file.
        String name = Integer.toHexString(path.hashCode());
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last '/', so "/my.dir/file" gets no extension.
        if (dot > path.lastIndexOf('/')) {
            name += path.substring(dot);
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The copy of the file at path, or null when there is none yet.
     */
    public File getCachedFile(String path) {
        File file = new File(getCachedPath(path));
        return file.exists() ? file : null;
    }

    /**
     * Copies the file at path into the cache; a file that cannot be read is skipped.
     */
    public void cacheFile(String path) {
        dir.mkdirs();
        File target = new File(getCachedPath(path));
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A partial copy is removed, so getCachedFile does not find it.
            target.delete();
        }
    }
}
