/*
 * Sends statistics through UserStatAction: one shared instance reports PSD, AK and RK values for
 * an access point under separate event names, while the static reportSampled sends a full header
 * built by HeaderBase only on days chosen by the body's last byte and only when the connection
 * check passes.
 */
package qrom.component.wup.stat;

import com.tencent.tms.engine.statistics.UserStatAction;

import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.connect.report.StatReporter;

public class WupStat implements StatReporter {
    private static WupStat instance;

    @Override
    public final void reportPsd(String ap, long value) {
        String content = ("VER=180226.16.03;AP=" + ap + ";") + "PSD=" + String.valueOf(value) + ";";
        UserStatAction.triggerUserFlowListByWifi("WUP_RECORD_WIFI_12", content);
    }

    private WupStat() {
    }

    /**
     * Creates the instance lazily, checking again under the class lock before creating it.
     */
    public static WupStat getInstance() {
        if (instance == null) {
            synchronized (WupStat.class) {
                if (instance == null) {
                    instance = new WupStat();
                }
            }
        }
        return instance;
    }

    @Override
    public final void reportAk(String ap, boolean flag) {
        String flagValue;
        // The boolean is written as 1 or 0, e.g. AK=1;.
        if (flag) {
            flagValue = "1";
        } else {
            flagValue = "0";
        }
        String content = ("VER=180226.16.03;AP=" + ap + ";") + "AK=" + flagValue + ";";
        UserStatAction.triggerUserFlowListByWifi("WUP_RECORD_WIFI_13", content);
    }

    @Override
    public final void reportRk(String ap, boolean flag) {
        String flagValue;
        if (flag) {
            flagValue = "1";
        } else {
            flagValue = "0";
        }
        String content = ("VER=180226.16.03;AP=" + ap + ";") + "RK=" + flagValue + ";";
        UserStatAction.triggerUserFlowListByWifi("WUP_RECORD_WIFI_14", content);
    }

    public static void reportSampled(HeaderBase headerBase) {
        boolean sampledToday;
        boolean connected;
        int lastByte;
        // A null or empty body counts as last byte 0, which puts it in slot 0.
        if (headerBase.body == null || headerBase.body.length <= 0) {
            lastByte = 0;
        } else {
            lastByte = headerBase.body[headerBase.body.length - 1] & 255;
        }
        // E.g. last byte 0xC8 is 200, giving slot 0, so the record is sent only on days whose
        // count since the epoch is a multiple of 100; masking with 255 keeps bytes above 127
        // positive.
        int sampleSlot = lastByte % 100;
        // Report only on days whose index matches the slot taken from the body's last byte
        if ((int) (System.currentTimeMillis() / 86400000L) % 100 != sampleSlot) {
            sampledToday = false;
        } else {
            sampledToday = true;
        }
        if (!sampledToday) {
            return;
        }
        // This fails only when both connections are present and both report not connected; a
        // missing connection on either side lets the record through.
        if (headerBase.primaryConnect == null || headerBase.primaryConnect.isConnected()
                || headerBase.secondaryConnect == null || headerBase.secondaryConnect.isConnected()) {
            connected = true;
        } else {
            connected = false;
        }
        if (connected) {
            UserStatAction.triggerUserFlowListByWifi("WUP_RECORD_WIFI_11", headerBase.buildHeader());
        }
    }

    public static String getQimei() {
        return UserStatAction.getQIMEI(ContextHolder.getApplicationContext());
    }
}
