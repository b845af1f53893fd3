/*
 * Appends text batches to .log files in one directory. It switches to a new file when none is open
 * yet or the current one reaches 1 MiB. Each switch makes sure the directory exists, deletes the
 * single oldest .log file once more than fifteen are present, and creates a file named after the
 * current second.
 */
package com.syvetix.b;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogFileManager {
  /**
   * Names have one-second resolution; if that file already exists, createFile returns it and
   * writing appends to it.
   */
  private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");

  private String logDirPath;
  private File outputFile;
  /**
   * Accepts any entry whose name ends in .log, regardless of case.
   */
  private FileFilter logFilter = new FileFilter() {
    @Override
    public boolean accept(File file) {
      boolean isValid = false;
      String fileName = file.getName().toLowerCase();

      if (fileName.endsWith(".log")) {
        isValid = true;
      }
      return isValid;
    }
  };

  public LogFileManager(String logDirPath) {
    this.logDirPath = logDirPath;
  }

  public void writeLog(String msg) {
    // 1024 * 1024 is 1,048,576 bytes. The size is only checked before a batch, so a file can
    // exceed the limit by one batch. The first write after construction always starts a new file
    // instead of reusing an older one.
    if (null == outputFile || outputFile.length() >= 1024 * 1024) {
      // we need to select a new output file
      outputFile = selectLogFile();
    }
    if (outputFile != null) {
      FileHelper.appendToFile(msg, outputFile.getPath());
    }
  }

  private File selectLogFile() {
    File file = null;
    // new file
    if (!TextUtils.isEmpty(logDirPath)) {
      File dirLog = new File(logDirPath);
      if (!dirLog.exists()) {
        dirLog.mkdirs();
      }

      File[] candidates = new File(logDirPath).listFiles(logFilter);
      if (null == candidates || candidates.length == 0) {
        // none of candidates, create the new one
        file = newLogFile();
      } else {
        List<File> fileList = sortByModified(candidates);
        // Example: with 16 existing files, one is deleted and one new file is created, leaving 16;
        // each rotation removes at most one file.
        if (candidates.length > 15 && null != fileList) {
          // the candidates are too much, delete the oldest one
          FileHelper.deleteRecursively(fileList.get(0));
        }
        file = newLogFile();
      }
    }
    return file;
  }

  private File newLogFile() {
    File file = null;
    if (!TextUtils.isEmpty(logDirPath)) {
      String fileName = fileNameFormat.format(new Date());
      String filePath = logDirPath + File.separator + fileName + ".log";
      file = FileHelper.createFile(filePath);
    }
    return file;
  }

  private List<File> sortByModified(File[] files) {
    List<File> fileList = null;
    if (null != files && files.length != 0) {
      // The list is backed by the candidates array, so sorting reorders the array too; index 0
      // holds the oldest file.
      fileList = Arrays.asList(files);
      Collections.sort(fileList, new LastModifiedComparator());
    }
    return fileList;
  }

  private class LastModifiedComparator implements Comparator {

    public int compare(Object o1, Object o2) {
      return compareByModified((File) o1, (File) o2);
    }

    /**
     * Never returns 0, so files with equal timestamps end up in an arbitrary relative order.
     */
    public int compareByModified(File file1, File file2) {
      if (file1.lastModified() < file2.lastModified()) {
        return -1;
      } else {
        return 1;
      }
    }
  }

}
