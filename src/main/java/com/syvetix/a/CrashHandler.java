/*
 * Installs itself as the process-wide handler for uncaught exceptions and turns each crash into a
 * timestamped log file. The file holds package and Build details followed by the stack traces.
 * init must run first: it supplies the context and output directory, keeps the previous default
 * handler, and prunes old files from the crash directory. On a crash, collectDeviceInfo fills the
 * shared deviceInfo map, saveCrashLog writes it to disk, and the process is killed after a short
 * pause.
 */
package com.syvetix.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Crash处理
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

  /**
   * Public and mutable; getCrashDir reads it on each call, so it decides which directory
   * deleteOldLogs prunes.
   */
  public static String crashDirName = "crash";

  /** 系统默认的UncaughtException处理类 */
  private Thread.UncaughtExceptionHandler defaultHandler;
  /** CrashHandler实例 */
  private static CrashHandler instance = new CrashHandler();
  /** 程序的Context对象 */
  private Context context;
  /** 存储异常信息 */
  private Map<String, String> extraInfo = new HashMap<String, String>();
  /** 格式化时间，后续用来保存log文件使用 */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
  /** 保存设备信息 */
  private Map<String, String> deviceInfo = new HashMap<String, String>();

  /**
   * Target directory for saved crash files, set by init; it is independent of getCrashDir.
   */
  private String logDir = "";

  /** 保证只有一个CrashHandler实例 */
  private CrashHandler() {
  }

  /** 获取CrashHandler实例 ,单例模式 */
  public static CrashHandler getInstance() {
    return instance;
  }

  /**
   * 初始化
   * 
   * @param logDir
   *          日志生成文件夹
   */
  public void init(Context ctx, String logDir) {
    // The existing default handler is captured before being replaced, so uncaughtException can
    // fall back to it. Pruning runs synchronously on the calling thread.
    context = ctx;
    this.logDir = logDir;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
    deleteOldLogs(7); // 默认删除7天前的log文件
  }

  /**
   * 当UncaughtException发生时会转入该函数来处理
   */
  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // handleException returns false only for a null throwable, so only then does control pass to
    // the previous handler. Every real crash is handled here and then ends with a 3-second sleep
    // and an explicit kill, because the previous handler is not run to end the process.
    if (!handleException(ex) && defaultHandler != null) {
      // 如果用户没有处理则让系统默认的异常处理器来处理
      defaultHandler.uncaughtException(thread, ex);
    } else {
      // 如果自己处理了异常，则不会弹出错误对话框，则需要手动退出app
      SystemClock.sleep(3000);
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
    }
  }

  /**
   * 自定义错误处理,收集错误信息
   */
  private boolean handleException(Throwable ex) {
    // Failures while saving are caught and printed, so the caller still goes on to end the
    // process.
    if (ex == null) {
      return false;
    }
    collectDeviceInfo(context);

    // 保存Log文件
    try {
      saveCrashLog(ex);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * 收集设备参数信息
   */
  public void collectDeviceInfo(Context ctx) {

    // Reads this.context, which init sets. Package version details are stored first, and a missing
    // package only skips them. Every declared field of Build is then read by reflection and stored
    // under its field name. The map persists across calls, so repeated collection overwrites
    // existing keys instead of adding new ones.
    try {
      if (this.context == null) {
        return;
      }
      PackageManager pm = this.context.getPackageManager();
      if (pm == null) {
        return;
      }
      PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
      if (pi != null) {
        String versionName = pi.versionName == null ? "null" : pi.versionName;
        String versionCode = pi.versionCode + "";
        deviceInfo.put("", "-----------------------------");
        deviceInfo.put("versionName", versionName);
        deviceInfo.put("versionCode", versionCode);
        deviceInfo.put("versionPack", pi.packageName);
        deviceInfo.put("", "-----------------------------");
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    Field[] fields = Build.class.getDeclaredFields();
    if (fields != null) {
      for (Field field : fields) {
        try {
          field.setAccessible(true);
          // Build fields are static, so the receiver argument is ignored; a null field value
          // is stored as "null".
          deviceInfo.put(field.getName(), String.valueOf(field.get("")));
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
      // Reached only with a non-null context, because the null checks above return from the whole
      // method.
      deviceInfo.put("APP--PACK", this.context.getPackageName());
    }
  }

  /**
   * 保存错误信息到文件中
   * 
   * @return 返回文件名称, 未写入时返回null
   */
  private String saveCrashLog(Throwable throwable) {

    // 采集用户设备信息
    StringBuffer sb = new StringBuffer();
    // Entries come out in HashMap order, one key=value per line with CRLF endings, ahead of the
    // stack traces.
    for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      sb.append(key + "=" + value + "\r\n");
    }
    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    throwable.printStackTrace(printWriter);
    Throwable cause = throwable.getCause();
    // 循环着把所有的异常信息写入writer中
    while (cause != null) {
      cause.printStackTrace(printWriter);
      cause = cause.getCause();
    }
    // 记得关闭
    printWriter.close();
    String result = writer.toString();
    sb.append(result);
    StringBuffer info = sb;
    try {
      long timestamp = System.currentTimeMillis();
      String time = dateFormat.format(new Date());
      // The name has one-second resolution, e.g. crash-<yyyy-MM-dd-HH-mm-ss>.log, so two crashes
      // in the same second target the same file, and FileOutputStream replaces its contents.
      String fileName = ("crash-" + time + ".log").replace(" ", "");
      // Writes nothing and returns null unless external storage is mounted.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        String path = logDir + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        File file = new File(path + fileName);
        if (!file.exists()) {
          file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(info.toString().getBytes());
        fos.close();
        return fileName;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获取crash整理路径
   */
  public static String getCrashDir() {
    // Rebuilt from the external storage root and crashDirName on every call, and always ends with
    // a separator.
    return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + crashDirName + File.separator;
  }

  /**
   * 删除旧日志, days为相对于今天的天数, 正数按负数处理
   */
  public void deleteOldLogs(final int days) {
    // The sign of days is forced negative, so 7 and -7 both mean seven days back. A file is
    // deleted when its base name sorts at or before "crash-" plus the date string for that offset.
    // The test is plain string ordering and ignores the extension.
    CrashFileUtils.deleteFiles(getCrashDir(), new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        String baseFilename = CrashFileUtils.getBaseName(filename);
        String nameVal = "crash-" + CrashDateUtils.getDateByDayOffset(days < 0 ? days : days * -1);
        return (nameVal.compareTo(baseFilename) >= 0);
      }
    });
  }
}
