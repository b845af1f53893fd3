// Stand-in for the Tencent TMS launcher SDK (not served): extra text attached to a crash report.
package com.tencent.tms.engine.statistics;

import android.content.Context;
import android.os.Build;

final class ExtraMsgCollector {

    /** The device model and OS level. */
    String getExtraMsg(Context context) {
        return "model=" + Build.MODEL + ";sdk=" + Build.VERSION.SDK_INT;
    }
}
