// Stand-in for the Tencent QRom WUP component (not served): fetches log-report tickets.
package qrom.component.wup.apiv2;

import TRom.log.LogReportStubAndroid;
import qrom.component.wup.base.RunEnvType;

public final class LogTicketProxy {

    private LogTicketProxy() {
    }

    public interface LogTicketProxyCallback {
        void onTicketCallback(RunEnvType envType, LogReportStubAndroid.GetTicketResult result);
    }
}
