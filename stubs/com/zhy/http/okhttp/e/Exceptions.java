// Replacement of the okhttputils (~2.4.1 fork) Exceptions helper, not served.
package com.zhy.http.okhttp.e;

public class Exceptions {

    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
