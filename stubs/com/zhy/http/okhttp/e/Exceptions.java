// Replacement of the okhttputils (~2.4.1 fork) Exceptions helper, not served; the fork refers to
// it as e.a_2 with a(String) for illegalArgument.
package com.zhy.http.okhttp.e;

public class Exceptions {

    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
