/*
 * Logging helper shared through one lazily created instance: a static switch, off by default,
 * gates all output, and debug or verbose lines are prefixed with the thread, file, line and method
 * of the code that called in.
 */
package syledex.orvibo.com.config.log;

import android.util.Log;

import java.util.Hashtable;

public class LogHelper {
    private static boolean debugEnabled;
    private static Hashtable<String, LogHelper> loggers = new Hashtable();
    private String tag;

    /**
     * Static, so ApWifiManager.setDebugEnabled() switches output for every caller at once.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        LogHelper.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    private static LogHelper instance;

    public static LogHelper getInstance() {
        if (instance == null) {
            instance = new LogHelper("comm");
        }
        return instance;
    }

    private LogHelper(String tag) {
        this.tag = tag;
    }

    private String buildCallerTag() {
        String callerTag = null;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack != null) {
            for (StackTraceElement ele : stack) {
                // The first frame that is not native, not Thread and not LogHelper is taken as the
                // caller, giving e.g. comm[ main: WifiHelper.java:N getWifiInfo() ].
                if (!ele.isNativeMethod() && !ele.getClassName().equals(Thread.class.getName()) && !ele.getClassName().equals(this.getClass().getName())) {
                    callerTag = tag + "[ " + Thread.currentThread().getName() + ": " + ele.getFileName() + ":" + ele.getLineNumber() + " " + ele.getMethodName() + "() ]";
                    break;
                }
            }
        }
        return callerTag;
    }

    /**
     * When no caller frame is found the tag is null and the bare message is logged.
     */
    public void debug(Object message) {
        if (isDebugEnabled()) {
            String tag = buildCallerTag();
            if (isDebugEnabled()) {
                if (tag != null) {
                    Log.d("HomeMate", tag + " - " + message);
                } else {
                    Log.d("HomeMate", message.toString());
                }
            }
        }
    }

    public void verbose(Object message) {
        if (isDebugEnabled()) {
            String tag = buildCallerTag();
            if (isDebugEnabled()) {
                if (tag != null) {
                    Log.v("HomeMate", tag + " - " + message);
                } else {
                    Log.v("HomeMate", message.toString());
                }
            }
        }
    }

    /**
     * Logs the exception with its stack trace, and only while debug output is on.
     */
    public void error(Exception e) {
        if (isDebugEnabled()) {
            if (isDebugEnabled()) {
                Log.e("HomeMate", "error", e);
            }
        }
    }
}
