// Stand-in for the Baidu DuerOS net library (not served): exception text for logs.
package com.baidu.duer.net.utils;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static String getExceptionMsg(Exception e) {
        return e == null ? "" : e.getClass().getName() + ": " + e.getMessage();
    }
}
