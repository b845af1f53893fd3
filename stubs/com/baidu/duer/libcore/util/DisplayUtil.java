// Stand-in for the Baidu DuerOS libcore library (not served): unit conversion.
package com.baidu.duer.libcore.util;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
