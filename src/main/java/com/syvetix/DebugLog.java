/*
 * Gates Android logging behind a one-time configuration and can copy selected entries to rotating
 * files. init stores the config and, when an app log directory is set, creates the LogFileManager
 * and installs the crash handler. Each log call checks the debug flag and writes to logcat. If
 * user-filter logging is on and the tag is listed, the call also hands the entry to a single
 * background thread. That thread collects formatted lines in a ten-slot queue and writes them out
 * once it is full or when flush runs, so init must come before any entries can reach a file.
 */
package com.syvetix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvetix.a.CrashHandler;
import com.syvetix.b.LogFileManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebugLog {
  /**
   * Shared formatter; it is only reached through formatEntry, which runs on the single executor
   * thread, so its calls never overlap.
   */
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  private static DebugInfoItem config = null;
  /**
   * One worker thread runs all queue appends and file writes in order, so the queue and the file
   * manager need no locking.
   */
  private static ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Capacity matches the write threshold in appendToQueue; the queue is written and cleared as
   * soon as it holds ten entries, so add never meets a full queue.
   */
  private static Queue<String> queue = new ArrayBlockingQueue<String>(10);

  private static LogFileManager fileManager;

  /**
   * 
   * @param context
   *          上下文
   * @param dbgInfoitem
   *          调试类配置item
   */
  public static void init(Context context, DebugInfoItem dbgInfoitem) {
    // Only the first non-null config is kept and later calls are ignored, so the log and crash
    // directories cannot change after startup. With an empty app log directory, neither file
    // logging nor the crash handler is set up.
    if (dbgInfoitem != null && config == null) {
      config = dbgInfoitem;

      if (!TextUtils.isEmpty(config.getAppLogDirPath())) {
        fileManager = new LogFileManager(config.getAppLogDirPath());
        CrashHandler.getInstance().init(context, config.getCrashLogDirPath());
      }
    }
  }

  public static DebugInfoItem getConfig() {
    return config;
  }

  /**
   * 开启logcat捕捉
   */
  public static void startLogcat(Context context) {
    // Does nothing until init has supplied a config with debugging enabled.
    if (context != null && config != null && config.isbDebug()) {
      Intent service = new Intent(context, LogCatService.class);
      context.startService(service);
    }
  }

  /**
   * 停止logcat捕捉
   */
  public static void stopLogcat(Context context) {
    if (context != null && config != null && config.isbDebug()) {
      Intent service = new Intent(context, LogCatService.class);
      context.stopService(service);

      // Stopping capture pushes any buffered filtered entries (fewer than ten) to the file so they
      // are not left waiting in the queue.
      if (config.isbWriteUserFilterLog()) {
        // 写入用户自定义Tag过滤的日志
        DebugLog.flush();
      }
    }
  }

  public static void logInfo(String tag, String message) {
    // All five level methods follow this pattern: logcat output needs only the debug flag, while
    // file output also needs the user-filter flag and a listed tag.
    if (config != null && config.isbDebug()) {
      Log.i(tag, message);

      if (config.isbWriteUserFilterLog()) {
        logFiltered('i', tag, message);
      }
    }
  }

  public static void logDebug(String tag, String message) {
    if (config != null && config.isbDebug()) {
      Log.d(tag, message);

      if (config.isbWriteUserFilterLog()) {
        logFiltered('d', tag, message);
      }
    }
  }

  public static void logError(String tag, String message) {
    if (config != null && config.isbDebug()) {
      Log.e(tag, message);

      if (config.isbWriteUserFilterLog()) {
        logFiltered('e', tag, message);
      }
    }
  }

  public static void logVerbose(String tag, String message) {
    if (config != null && config.isbDebug()) {
      Log.v(tag, message);

      if (config.isbWriteUserFilterLog()) {
        logFiltered('v', tag, message);
      }
    }
  }

  public static void logWarn(String tag, String message) {
    if (config != null && config.isbDebug()) {
      Log.w(tag, message);

      if (config.isbWriteUserFilterLog()) {
        logFiltered('w', tag, message);
      }
    }
  }

  /**
   * 判断当前tag是否在关注的列表里
   */
  private static boolean isTagEnabled(String tag) {
    // Matching is exact and case-sensitive via equals; a null or empty tag, or a missing or empty
    // tag list, yields false.
    boolean bflg = false;
    if (config == null) {
      bflg = false;
    } else if (tag == null || tag.length() == 0) {
      bflg = false;
    } else {
      List<String> list = config.getmTags();
      if (list == null || list.size() == 0) {
        bflg = false;
      } else {
        for (int i = 0, size = list.size(); i < size; ++i) {
          if (list.get(i).equals(tag)) {
            bflg = true;
            break;
          }
        }
      }
    }
    return bflg;
  }

  /**
   * 写入log文件
   * 
   * @param level
   *          log级别
   */
  private static void logFiltered(char level, String tag, String text) {
    if (config != null) {
      if (isTagEnabled(tag)) {
        // 码入队列
        DebugLog.enqueue(level, tag, text);
      }
    }
  }

  /**
   * 入队操作
   */
  private static void enqueue(final char level, final String tag, final String text) {
    // Without a file manager (no app log directory at init), entries are dropped here before any
    // work is queued.
    if (null == fileManager) {
      // 日志目录为空，直接返回
      return;
    }

    if (null != executor) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          appendToQueue(level, tag, text);
        }
      });
    }
  }

  /**
   * log写入队列处理
   */
  private static void appendToQueue(char level, String tag, String text) {
    // Runs only on the executor thread. Example: the tenth entry brings the size to 10, which
    // triggers one write of all ten lines followed by a clear.
    String item = formatEntry(level, tag, text);
    queue.add(item);

    if (queue.size() >= 10) {
      // 超过10条, 写入文件
      writeQueue();
    }
  }

  /**
   * 提交刷入文件操作的{@link Runnable}
   */
  public static void flush() {
    // Queued behind any pending appends, so entries logged before this call are included in the
    // write.
    executor.execute(new Runnable() {

      @Override
      public void run() {
        // 开启用户过滤日志时, 刷入文件
        if (config.isbWriteUserFilterLog()) {
          writeQueue();
        }
      }
    });
  }

  /**
   * 写入队列数据到文件
   */
  private static void writeQueue() {
    // Joins all buffered lines into one string so the file is appended once per batch; the queue
    // is cleared only after writeLog returns.
    if (fileManager == null) {
      return;
    }
    StringBuilder sbContent = new StringBuilder();
    for (String item : queue) {
      sbContent.append(item);
    }
    fileManager.writeLog(sbContent.toString());
    queue.clear();
  }

  /**
   * Produces a line such as "[<yyyy-MM-dd HH:mm:ss.SSS time>] w/Net: timeout" plus a newline. The
   * time is read when the worker thread formats the entry, not when the log call was made.
   */
  private static String formatEntry(char level, String tag, String text) {
    StringBuilder sb = new StringBuilder();
    sb.append('[')// Log标示符
            .append(timeFormat.format(new Date()))// 记录时间
            .append(']').append(' ').append(level)// 记录级别
            .append('/').append(tag).append(':').append(' ').append(text).append('\n');
    return sb.toString();
  }
}
