/*
 * Static path helpers for the crash handler: one derives a file's base name by stripping the
 * directory and extension, the other removes plain files from a directory, optionally filtered by
 * name.
 */
package com.syvetix.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 
 * 文件相关操作.
 * 
 */
public final class CrashFileUtils {

  public static final String SEPARATOR = File.separator;
  /**
   * Evaluated once when the class loads, from the external storage root plus the platform
   * separator.
   */
  public static final String storageDir = Environment.getExternalStorageDirectory() + SEPARATOR;

  /**
   * 获取不带后缀的文件名
   * <p/>
   * <pre>
   * 即：
   * CrashFileUtils.getBaseName(&quot;file.txt&quot;)      = &quot;file&quot;
   * CrashFileUtils.getBaseName(&quot;/tmp/file.txt&quot;) = &quot;file&quot;
   * CrashFileUtils.getBaseName(&quot;file&quot;)          = &quot;file&quot;
   * </pre>
   * 
   * @param fileName
   *          The name of the file to trim the extension from. This argument is
   *          not checked for validity.
   * @return The file name with no suffix
   */
  public static String getBaseName(String fileName) {
    // Uses the last separator and the last dot; the dot counts as an extension only when it comes
    // after the last separator. Examples: "a.tar.gz" gives "a.tar", and "/x.d/file" gives "file".
    // Null or empty input is returned unchanged.
    String result = fileName;
    if (!TextUtils.isEmpty(fileName)) {
      int index = fileName.lastIndexOf(".");
      int separatorIndex = fileName.lastIndexOf(SEPARATOR);
      if (separatorIndex == -1) {
        if (index != -1) {
          result = fileName.substring(0, index);
        }
      } else {
        if (index == -1) {
          result = fileName.substring(separatorIndex + 1);
        } else {
          if (separatorIndex < index) {
            result = fileName.substring(separatorIndex + 1, index);
          } else {
            result = fileName.substring(separatorIndex + 1);
          }
        }
      }
    }
    return result;
  }

  /**
   * 删除指定文件夹下的文件
   */
  public static void deleteFiles(String fileDir, FilenameFilter filter) {
    // A path that names a file is deleted outright. For a directory, only its direct child files
    // that pass the filter are deleted, and subdirectories stay in place. Missing paths are
    // ignored.
    if (!TextUtils.isEmpty(fileDir)) {
      File file = new File(fileDir);
      if (file.exists()) {
        if (file.isFile()) {
          file.delete();
        }
        if (file.isDirectory()) {
          File[] files;
          if (filter != null) {
            files = file.listFiles(filter);
          } else {
            files = file.listFiles();
          }
          if (files != null) {
            for (File f : files) {
              if (f.isFile()) {
                f.delete();
              }
            }
          }
        }
      }
    }
  }

}
