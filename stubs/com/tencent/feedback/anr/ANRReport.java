// Stand-in for the Tencent crash-report SDK (not served): ANR monitoring; without a report server
// there is nothing to send, so it only records whether monitoring is on.
package com.tencent.feedback.anr;

import android.content.Context;

public final class ANRReport {
    private static volatile boolean sMonitoring;

    private ANRReport() {
    }

    public static void startANRMonitor(Context context) {
        sMonitoring = true;
    }

    public static void stopANRMonitor() {
        sMonitoring = false;
    }
}
