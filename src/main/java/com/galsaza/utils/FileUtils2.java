package com.galsaza.utils;

import java.io.File;

/**
 * Deleting files and folders.
 */
public class FileUtils2 {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteRecursive(File file) {
        // listFiles gives null for a plain file, which then goes straight to delete. A folder is
        // emptied first, because delete does not remove a folder that still has content.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the file or folder at the path, if there is one.
     */
    public static void deletePath(String path) {
        if (path != null && new File(path).exists()) {
            deleteRecursive(new File(path));
        }
    }
}
