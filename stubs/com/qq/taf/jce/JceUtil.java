// Stand-in for the JCE/TAF serialisation library (not served): helpers for generated structs.
package com.qq.taf.jce;

public final class JceUtil {

    private JceUtil() {
    }

    /** Null-safe equality of two field values. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
