/*
 * Static helpers that delete file trees, create files together with their parent directories, and
 * append text to a file. They report problems through return values or printed stack traces
 * instead of exceptions.
 */
package com.syvetix.b;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;

public class FileHelper {

  /**
   * Delete a file or directory and its contents recursively.
   */
  public static synchronized boolean deleteRecursively(File file) {
    // Works depth-first: children are deleted before their directory, and the first failed child
    // stops the walk with false. A null or already missing file counts as success.
    if (file == null) {
      return true;
    }
    if (file.isDirectory()) {
      File[] entries = file.listFiles();
      if (entries != null) {
        for (File entry : entries) {
          if (!deleteRecursively(entry)) {
            return false;
          }
        }
      }
    }
    return !file.exists() || file.delete();
  }

  /**
   * <p>
   * 新建文件，如果文件所在的目录不存在则先创建目录；
   * 如果文件名称为空、长度为0，或者不合法，创建文件失败，返回null；
   * </p>
   * 
   * @param filePath
   * @return File
   */
  public static synchronized File createFile(String filePath) {
    // An existing regular file is returned as is. Returns null when the path has no parent, the
    // parent cannot be created, the path already exists as a directory, or creation throws.
    File file = null;
    if (!TextUtils.isEmpty(filePath)) {
      File newFile = new File(filePath);
      if (newFile.isFile()) {
        return newFile;
      }
      File parentDirFile = newFile.getParentFile();
      if (parentDirFile != null && (parentDirFile.isDirectory() || parentDirFile.mkdirs())) {
        try {
          if (newFile.createNewFile()) {
            file = newFile;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return file;
  }

  /**
   * <p>
   * 写文件（追加模式）
   * </p>
   * 
   * @param msg
   *          写入文件的内容
   * @param filePath
   *          文件路径
   */
  public static void appendToFile(String msg, String filePath) {
    // Unlike the other helpers, this one is not synchronized. Write errors are printed and
    // swallowed, and the writer is closed in finally even when writing fails.
    FileWriter fw = null;
    try {
      if (TextUtils.isEmpty(filePath)) {
        return;
      }
      File file = new File(filePath);
      if (!file.exists()) {
        // The result is ignored; FileWriter in append mode would also create the file when its
        // parent directory exists.
        createFile(filePath);
      }

      try {
        fw = new FileWriter(filePath, true);
        fw.write(msg);
        fw.flush();
      } catch (Throwable thr) {
        thr.printStackTrace();
      }
    } finally {
      if (fw != null) {
        try {
          fw.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
