// Stand-in for the Tencent QRom WUP component (not served): string helpers.
package qrom.component.wup.base.utils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
